/*
 * Generated styleable tables: each int array lists attribute identifiers in a fixed order, and the
 * plain int constants give positions within those arrays for reading typed attribute values.
 */
package androidx.drawerlayout;

public final class R$styleable {
	public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968629, 2130969236};
	public static final int[] DrawerLayout = new int[]{2130969013};
	/**
	 * Index 0 picks the only entry of the DrawerLayout array above.
	 */
	public static final int DrawerLayout_elevation = 0;
	public static final int[] FontFamily = new int[]{2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119};
	public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969111, 2130969120, 2130969121, 2130969122, 2130969878};
	public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
	public static final int[] GradientColorItem = new int[]{16843173, 16844052};
}
