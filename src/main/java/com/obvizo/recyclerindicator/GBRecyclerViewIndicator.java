package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Describes one row of a {@link GBBaseRecyclerAdapter}: how to build its cell view, how to set it
 * up once and how to fill it each time it is bound.
 *
 * @param <V> type of the cell view
 * @param <D> type of the data object the row shows
 * @param <P> type of the display parameters of the cell
 */
public abstract class GBRecyclerViewIndicator<V extends View, D, P extends BaseUIParameters> {

    private D mObjectData;

    public GBRecyclerViewIndicator() {
    }

    public GBRecyclerViewIndicator(D objectData) {
        mObjectData = objectData;
    }

    public D getObjectData() {
        return mObjectData;
    }

    /**
     * When true (the default), cells are shared by every indicator of the same class. When false,
     * this indicator gets cells of its own, built and initialised by this very instance.
     */
    public boolean isViewAllowedReuse() {
        return true;
    }

    /**
     * Builds a new cell view.
     */
    public abstract V getViewCell(Context context, ViewGroup parent);

    /**
     * Called once, right after the cell view is built.
     */
    public abstract void initCell(GBRecyclerViewHolder<V> holder, P uiParameters);

    /**
     * Called each time the cell is bound to this indicator.
     *
     * @param position position of this row in the adapter
     * @param count    number of rows of the adapter
     */
    public abstract void refreshCell(GBRecyclerViewHolder<V> holder, GBBaseRecyclerAdapter adapter, P uiParameters, int position, int count);

    /**
     * @param sectionId section id of the adapter, null when the adapter was built from configs
     */
    public abstract P getUIParameters(String sectionId);
}
