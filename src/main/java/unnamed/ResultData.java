package unnamed;

/**
 * The outcome of a transaction; the reader sends its ordinal.
 */
public enum ResultData {
    /**
     * The reader sends ordinals, so inserting or reordering constants changes what each received
     * value means.
     */
    APPROVED, DECLINED, TERMINATED
}
