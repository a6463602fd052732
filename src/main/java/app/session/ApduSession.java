package app.session;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.apdu.ApduCommand;
import app.command.ApduConstants;
import app.tint.SessionState;

/**
 * One reader transaction. prepare() sets state to the stage of the command (1 SELECT, 2 KEY,
 * 3 DATA, 4 CARD, -1 other) while step keeps the stage expected next.
 */
public final class ApduSession extends SessionState {
    private static final byte[] OK = {(byte) 0x90, 0x00};

    public Context context;
    public int secureMode;
    public int commandKey;
    public int commandParam;
    public int errorCode;
    private ApduCommand command;
    private int stage = -1;
    private String cardNumber = "";

    public void prepare(byte[] buffer, String hexCommand, String cardNumber) {
        this.cardNumber = cardNumber;
        command = parse(buffer);
        secureMode = 0;
        stage = -1;
        if (command != null) {
            int cla = command.cla[0] & 0xF3;
            if ((command.cla[0] & 0x0C) != 0) {
                secureMode = 1;
                commandKey = command.p1[0] & 0xFF;
                commandParam = command.p2[0] & 0xFF;
            }
            byte[] header = {(byte) cla, command.ins[0], command.p1[0], command.p2[0]};
            if (Arrays.equals(header, ApduConstants.COMMAND_HEADER)) {
                stage = Arrays.equals(command.data, ApduConstants.AID) ? 1 : -1;
            } else if (cla == (ApduConstants.KEY_COMMAND[0] & 0xFF)) {
                if (command.ins[0] == ApduConstants.KEY_COMMAND[1]) stage = 2;
                else if (command.ins[0] == ApduConstants.DATA_COMMAND[1]) stage = 3;
                else if (command.ins[0] == ApduConstants.CARD_COMMAND[1]) stage = 4;
            }
        }
        state = stage;
    }

    /** Header only, header + Le, header + Lc + data, or header + Lc + data + Le; null otherwise. */
    private static ApduCommand parse(byte[] buffer) {
        if (buffer == null || buffer.length < 4) return null;
        if (buffer.length <= 5) return new ApduCommand(buffer.length == 4 ? 0 : 1, buffer);
        int lc = buffer[4] & 0xFF;
        if (buffer.length == 5 + lc) return new ApduCommand(2, buffer);
        if (buffer.length == 6 + lc) return new ApduCommand(3, buffer);
        return null;
    }

    /** The data field of the current command. */
    public byte[] buildCommandData() {
        return command == null || command.data == null ? new byte[0] : command.data;
    }

    /** SELECT, KEY and DATA move the expected stage on; CARD answers the card number. */
    public byte[] buildPlainCommand() {
        if (stage >= 1 && stage <= 3) {
            step = stage + 1;
            return OK;
        }
        step = -1;
        state = -1;
        if (stage != 4) return ApduConstants.ERROR_RESPONSE;
        byte[] number = cardNumber.getBytes(StandardCharsets.US_ASCII);
        byte[] answer = Arrays.copyOf(number, number.length + 2);
        System.arraycopy(OK, 0, answer, number.length, 2);
        return answer;
    }
}
