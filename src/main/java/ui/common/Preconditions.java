package ui.common;

/**
 * Defines precondition checking utility methods.
 */
public final class Preconditions {

    /**
     * Ensures, that a specific object is not null (precondition checking).
     *
     * @param object The object, which should be checked, as an instance of the specific type. The
     *               object may not be null
     */
    public static void requireNonNull(final Object object) {
        // Always throws with the same fixed message, so the message does not say which argument
        // was null.
        if (object == null) {
            throw new NullPointerException("The argument must be non-null!");
        }
    }

    /**
     * Ensures, that a specific object is not null (precondition checking).
     *
     * @param object The object, which should be checked, as an instance of the specific type. The
     *               object may not be null
     * @param <T>    The type of the given object
     * @return The given object as an instance of the specific type. The object may not be null
     */
    public static <T> T checkNotNull(final T object) {
        // Returns its argument unchanged, so the check can be written inline in an assignment.
        requireNonNull(object);
        return object;
    }

}
