/*
 * Splits a raw command byte array into one-byte header fields (cla, ins, p1, p2) and, depending on
 * a layout number, an optional lc length, data body and trailing le byte. Because it extends
 * SessionState, each command also carries the state and step counters. toString renders every
 * field through CompatUtils.bytesToHexString.
 */
package app.apdu;

import app.tint.SessionState;

import java.util.Arrays;

import compat.text.CompatUtils;

public final class ApduCommand extends SessionState {
    public final byte[] cla;
    public final byte[] ins;
    public final byte[] p1;
    public final byte[] p2;
    /**
     * lc, le and data are only assigned by the layouts that include them and otherwise stay null.
     */
    public byte[] lc;
    public byte[] le;
    public byte[] data;

    /**
     * Input must hold at least four bytes, or System.arraycopy throws IndexOutOfBoundsException; a
     * type outside 0 to 3 leaves only the zero-filled header.
     */
    public ApduCommand(int type, byte[] data) {
        this.cla = new byte[1];
        this.ins = new byte[1];
        this.p1 = new byte[1];
        this.p2 = new byte[1];

        switch (type) {
            case 0: // Header Only
                System.arraycopy(data, 0, cla, 0, 1);
                System.arraycopy(data, 1, ins, 0, 1);
                System.arraycopy(data, 2, p1, 0, 1);
                System.arraycopy(data, 3, p2, 0, 1);
                break;
            case 1: // Header + LE
                System.arraycopy(data, 0, cla, 0, 1);
                System.arraycopy(data, 1, ins, 0, 1);
                System.arraycopy(data, 2, p1, 0, 1);
                System.arraycopy(data, 3, p2, 0, 1);
                le = new byte[1];
                // le is always taken from the last byte, so for 00 B0 00 00 10 le becomes 0x10.
                System.arraycopy(data, data.length - 1, le, 0, 1);
                break;
            case 2: // Header + LC + DATA
                System.arraycopy(data, 0, cla, 0, 1);
                System.arraycopy(data, 1, ins, 0, 1);
                System.arraycopy(data, 2, p1, 0, 1);
                System.arraycopy(data, 3, p2, 0, 1);
                lc = new byte[1];
                System.arraycopy(data, 4, lc, 0, 1);
                // For lc 0x03, three bytes are copied from offsets 5 to 7, so the input needs 5 +
                // lc bytes; lc 0x00 leaves an empty array.
                this.data = new byte[CompatUtils.byteToInt(lc[0])];
                if (!Arrays.equals(lc, new byte[]{0x00})) {
                    System.arraycopy(data, 5, this.data, 0, CompatUtils.byteToInt(lc[0]));
                }
                break;
            case 3: // Header + LC + DATA + LE
                System.arraycopy(data, 0, cla, 0, 1);
                System.arraycopy(data, 1, ins, 0, 1);
                System.arraycopy(data, 2, p1, 0, 1);
                System.arraycopy(data, 3, p2, 0, 1);
                lc = new byte[1];
                le = new byte[1];
                System.arraycopy(data, 4, lc, 0, 1);
                // Unlike layout 2, data stays null here when lc is zero.
                if (!Arrays.equals(lc, new byte[]{0x00})) {
                    this.data = new byte[CompatUtils.byteToInt(lc[0])];
                    System.arraycopy(data, 5, this.data, 0, CompatUtils.byteToInt(lc[0]));
                }
                // For lc 0x02 in an eight-byte input, data is offsets 5 and 6 and le is offset 7.
                System.arraycopy(data, data.length - 1, le, 0, 1);
                break;
        }
    }

    @Override
    public final String toString() {
        return "{this.cla:" + CompatUtils.bytesToHexString(this.cla)
                + ", this.ins:" + CompatUtils.bytesToHexString(this.ins)
                + ", this.p1:" + CompatUtils.bytesToHexString(this.p1)
                + ", this.p2:" + CompatUtils.bytesToHexString(this.p2)
                + ", this.lc:" + CompatUtils.bytesToHexString(this.lc)
                + ", this.data:" + CompatUtils.bytesToHexString(this.data)
                + ", this.le:" + CompatUtils.bytesToHexString(this.le) + "}";
    }
}
