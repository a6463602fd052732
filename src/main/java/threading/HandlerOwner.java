package threading;

/** Holds the Handler that a HandlerExecutor posts to. */
public class HandlerOwner {
    public Object handler;
}
