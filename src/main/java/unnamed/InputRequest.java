package unnamed;

/**
 * A value the code only passes along; this project's wire format defines no constants for it.
 */
public enum InputRequest {
}
