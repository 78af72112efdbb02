/**
 * Holds shared static arrays that stay null until init allocates them: five counts, a 128-entry
 * int table and three 8-element arrays.
 */
public final class Buffers {

    public static int[] counts;
    private static int pos = 0;
    private static int[] lookup;
    private static int[] indices;
    private static byte[] flags;
    private static byte[] marks;

    public static void init() {
        counts = new int[5];
        lookup = new int[128];
        indices = new int[8];
        flags = new byte[8];
        marks = new byte[8];
    }
}
