package d;

/** Stand-in for a minified resources library: the lock of its colour cache. */
public final class a_2 {
    public static final Object a = new Object();
}
