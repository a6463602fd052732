package threading;

import android.os.Handler;

/** Holds the Handler that a HandlerExecutor posts to. */
public class HandlerOwner {
    public Handler handler;
}
