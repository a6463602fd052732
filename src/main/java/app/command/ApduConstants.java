package app.command;

/**
 * The commands of the card's reader protocol: SELECT of the app's AID, then the app's own class
 * 0x80 commands KEY, DATA and CARD (PIN and SIGN are declared for the secure channel).
 */
public final class ApduConstants {
    /** SELECT by AID. */
    public static final byte[] COMMAND_HEADER = {0x00, (byte) 0xA4, 0x04, 0x00};
    /** The app's AID, registered in res/xml/apduservice.xml. */
    public static final byte[] AID = {(byte) 0xF0, 0x56, 0x4C, 0x4C, 0x41, 0x56, 0x4F, 0x01};
    public static final byte[] KEY_COMMAND = {(byte) 0x80, 0x10, 0x00, 0x00};
    public static final byte[] DATA_COMMAND = {(byte) 0x80, 0x20, 0x00, 0x00};
    public static final byte[] CARD_COMMAND = {(byte) 0x80, 0x30, 0x00, 0x00};
    public static final byte[] PIN_COMMAND = {(byte) 0x80, 0x40, 0x00, 0x00};
    public static final byte[] SIGN_COMMAND = {(byte) 0x80, 0x50, 0x00, 0x00};
    /** ISO 7816 "conditions of use not satisfied". */
    public static final byte[] ERROR_RESPONSE = {0x69, (byte) 0x85};
}
