package kr.co.s1.mobilecard.s1mobilecard;

/**
 * Stand-in for the card vendor's native secure-messaging library, which can't be had: it answers
 * the given data + 90 00, without the vendor's secure messaging.
 */
public class JniS1Pass {
    private int error;

    public byte[] makeCommandAPDU(int key, int param, String hex) {
        error = 0;
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            error = 1;
            return new byte[]{0x6A, (byte) 0x80};
        }
        byte[] answer = new byte[hex.length() / 2 + 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            answer[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        answer[answer.length - 2] = (byte) 0x90;
        return answer;
    }

    public int getError() {
        return error;
    }
}
