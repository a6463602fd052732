/*
 * Holds an int code, with shared instances for 0 (DISABLED) and 1 (ENABLED).
 */
package app.auth;

public final class ToggleState {
   public final int code;
   public static final ToggleState DISABLED = new ToggleState(0);
   public static final ToggleState ENABLED = new ToggleState(1);

   public ToggleState(int code) {
      this.code = code;
   }
}
