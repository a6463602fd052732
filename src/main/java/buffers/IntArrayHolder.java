package buffers;

/** Holds the int[] buffer of a CodecState. */
public final class IntArrayHolder {
    public int[] array;
}
