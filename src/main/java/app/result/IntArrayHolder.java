package app.result;

/** The answer of one APDU exchange. */
public final class IntArrayHolder {
    public byte[] response;
}
