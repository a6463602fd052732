package tasks;

import com.vallavo.vallavo_idcard.studentcard;

/** Work that the card screen posts to run later; code 3 stops the NFC service of a card left paused. */
public final class DelayedTask implements Runnable {
    public final int code;
    public final studentcard activity;

    public DelayedTask(int code, studentcard activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (code == 3 && studentcard.nfcPaused && activity.serviceIntent != null) {
            activity.stopService(activity.serviceIntent);
        }
    }
}
