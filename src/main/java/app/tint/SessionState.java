/*
 * Shared state and step counters; -1 is the reset value exchangeApdu restores.
 */
package app.tint;

public abstract class SessionState {
    public int state = -1;
    public int step = -1;
}
