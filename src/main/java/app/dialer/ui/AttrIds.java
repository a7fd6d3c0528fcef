/*
 * Holds two static int arrays of attribute ids; the abstract class has no other members.
 */
package app.dialer.ui;

// Styleable attribute id arrays
public abstract class AttrIds {
    public static final int[] themeAttrs = new int[]{2130968621, 2130968629, 2130968701, 2130968941, 2130969008, 2130969174, 2130969836};
    public static final int[] styleAttrs = new int[]{2130969758, 2130969776};
}
