package f;

/** Stand-in for a minified menu library: a menu item with an action view. */
public class k_2 {
    public boolean expanded;

    /** Collapses the action view; true when it was expanded. */
    public boolean collapseActionView() {
        boolean was = expanded;
        expanded = false;
        return was;
    }
}
