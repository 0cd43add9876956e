package unnamed;

/**
 * String-array capture task that calls nothing on the listener.
 */
final class StringsTask implements Runnable {
    /**
     * The array is stored but never read, so null or an empty array does no harm.
     */
    private final String[] names;

    StringsTask(String[] names) {
        this.names = names;
    }

    @Override
    public void run() {
        // The array is not passed on to the listener.
    }
}
