/*
 * Keeps one process-wide byte array in an enum singleton; hasBytes reports whether one is set,
 * with null meaning none.
 */
package zenrotro.stickermaker.utils;

public enum ImageBytesHolder {
    INSTANCE;

    byte[] bytes;

    public static byte[] getBytes() {
        return INSTANCE.bytes;
    }

    public static boolean hasBytes() {
        return INSTANCE.bytes != null;
    }

    public static void setBytes(byte[] bytes) {
        INSTANCE.bytes = null;
        INSTANCE.bytes = bytes;
    }
}
