/*
 * Generated resource identifier constant for a view id, exposed as a static int field.
 */
package androidx.lifecycle.runtime;

public final class R$id {
	public static final int view_tree_lifecycle_owner = 2131298712;
}
