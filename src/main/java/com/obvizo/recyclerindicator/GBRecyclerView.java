package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that sets up its layout manager from the configs of a {@link GBBaseRecyclerAdapter}.
 */
public class GBRecyclerView extends RecyclerView {

    public enum SwipeHorizontalEffect {
        PAGER_EFFECT
    }

    public GBRecyclerView(Context context) {
        super(context);
    }

    public GBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the adapter and a new layout manager of the adapter's type: a LinearLayoutManager for
     * {@code LINEAR_LAYOUT}, a GridLayoutManager of {@code getGBColumnsCount()} columns for
     * {@code GRID_LAYOUT}, both with the orientation of the adapter's configs.
     */
    public void setGBAdapter(GBBaseRecyclerAdapter adapter) {
        if (adapter != null) {
            setLayoutManager(createLayoutManager(adapter));
        }
        super.setAdapter(adapter);
    }

    /**
     * A GBBaseRecyclerAdapter set here gets the layout manager of {@link #setGBAdapter} when this
     * view has none yet.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof GBBaseRecyclerAdapter && getLayoutManager() == null) {
            setLayoutManager(createLayoutManager((GBBaseRecyclerAdapter) adapter));
        }
        super.setAdapter(adapter);
    }

    private LayoutManager createLayoutManager(GBBaseRecyclerAdapter adapter) {
        int orientation = adapter.getAdapterConfigs().getLayoutManagerOrientation();
        GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType type = adapter.getLayoutManagerType();
        if (type == GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.GRID_LAYOUT) {
            return new GridLayoutManager(getContext(), Math.max(1, adapter.getGBColumnsCount()), orientation, false);
        }
        return new LinearLayoutManager(getContext(), orientation, false);
    }
}
