/*
 * Generated resource identifier constants, read as static int fields wherever these dimension
 * resources are referenced.
 */
package androidx.browser;

public final class R$dimen {
	public static final int browser_actions_context_menu_max_width = 2131165350;
	public static final int browser_actions_context_menu_min_padding = 2131165351;
}
