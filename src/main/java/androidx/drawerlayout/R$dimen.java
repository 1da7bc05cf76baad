/*
 * Generated resource identifier constant for one dimension resource, referenced through this
 * static int field.
 */
package androidx.drawerlayout;

public final class R$dimen {
	public static final int def_drawer_elevation = 2131165533;
}
