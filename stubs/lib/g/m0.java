package g;

import f.k_2;

/** Stand-in for a minified toolbar library: the toolbar's menu with its expanded item. */
public class m0 {
    public k_2 c;
}
