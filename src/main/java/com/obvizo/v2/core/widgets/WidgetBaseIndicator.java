package com.obvizo.v2.core.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Row of a widgets home (or of a banner of it) showing one {@link GBWidgetItem}. Its cell is
 * {@link #getViewWidth()} of the screen wide.
 */
public abstract class WidgetBaseIndicator extends GBRecyclerViewIndicator<View, GBWidgetItem, CommonListCellBaseUIParameters> {

    private float mViewWidth = 1f;

    public WidgetBaseIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
    }

    public GBWidgetItem getWidgetItem() {
        return super.getObjectData();
    }

    /**
     * @return the width of the cell as a part of the screen's width (1 for the whole width)
     */
    public float getViewWidth() {
        return mViewWidth;
    }

    public void setViewWidth(float viewWidth) {
        mViewWidth = viewWidth;
    }

    /**
     * Sizes the cell to its part of the screen's width; subclasses then fill it.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int count) {
        ViewGroup.LayoutParams params = holder != null ? holder.itemView.getLayoutParams() : null;
        if (params != null) {
            params.width = Math.round(mViewWidth * UiUtils.getScreenWidth(holder.itemView.getContext()));
            holder.itemView.setLayoutParams(params);
        }
    }
}
