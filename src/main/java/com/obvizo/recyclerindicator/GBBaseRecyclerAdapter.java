/*
 * Shows a list of indicators in a RecyclerView, where each indicator builds, sets up and fills the
 * cell of its own row. getItemViewType hands out view types from one counter, either one per
 * indicator class or one per instance that refuses reuse, and records the indicator that last
 * asked for each type. onCreateViewHolder looks up that record to find who builds the cell, so it
 * relies on RecyclerView asking for the view type first. addGBListIndicators replaces or appends
 * rows, and onBindViewHolder fills the cells and wires up clicks.
 */
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose rows are {@link GBRecyclerViewIndicator}s. Subclasses turn their data into
 * indicators in {@link #addListData} and hand them over with {@link #addGBListIndicators}.
 * <p>
 * Indicators of the same class share one view type, unless
 * {@link GBRecyclerViewIndicator#isViewAllowedReuse()} is false: that indicator then gets a view
 * type of its own.
 *
 * @param <T> type of the data given to {@link #addListData}
 */
public abstract class GBBaseRecyclerAdapter<T> extends RecyclerView.Adapter<GBRecyclerViewHolder> {

    public enum GBRecyclerLayoutManagerType {
        LINEAR_LAYOUT,
        GRID_LAYOUT
    }

    public interface OnClickRecyclerAdapterViewListener {
        void onItemClick(View view, GBRecyclerViewIndicator<?, ?, ?> indicator, int position);
    }

    protected Context mContext;
    protected String mSectionId;
    protected GBBaseAdapterConfigs mAdapterConfigs;

    /**
     * Rows in adapter order; every position RecyclerView passes in is an index into this list.
     */
    private final List<GBRecyclerViewIndicator> mListIndicators = new ArrayList<>();

    private final Map<Class<?>, Integer> mClassViewTypes = new HashMap<>();
    /**
     * Compares by identity, so two non-reusing indicators that are equal() still get separate view
     * types.
     */
    private final Map<GBRecyclerViewIndicator, Integer> mInstanceViewTypes = new IdentityHashMap<>();
    /**
     * Holds the indicator last seen for each view type, which onCreateViewHolder uses to build
     * that type's cells.
     */
    private final SparseArray<GBRecyclerViewIndicator> mViewTypeIndicators = new SparseArray<>();
    /**
     * Starts at 0 and only grows, so a number is never given to two different types, even after a
     * clear.
     */
    private int mNextViewType;

    private OnClickRecyclerAdapterViewListener mOnClickListener;

    public GBBaseRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs) {
        mContext = context;
        // Null configs fall back to the builder defaults, a vertical orientation.
        mAdapterConfigs = adapterConfigs != null ? adapterConfigs : new GBBaseAdapterConfigs.Builder().build();
    }

    public GBBaseRecyclerAdapter(Context context, String sectionId) {
        this(context, new GBBaseAdapterConfigs.Builder().build());
        // Only this constructor sets the section id; adapters built from configs pass null to
        // getUIParameters.
        mSectionId = sectionId;
    }

    /**
     * Turns the data into indicators and passes them to {@link #addGBListIndicators}.
     *
     * @param clear true to replace the current rows, false to append
     */
    public abstract void addListData(List<T> listData, boolean clear);

    /**
     * Number of columns used with {@link GBRecyclerLayoutManagerType#GRID_LAYOUT}.
     */
    public abstract int getGBColumnsCount();

    public abstract GBRecyclerLayoutManagerType getLayoutManagerType();

    /**
     * Sets the rows of the list.
     *
     * @param clear true to replace the current rows, false to append after them
     */
    public void addGBListIndicators(List<? extends GBRecyclerViewIndicator> indicators, boolean clear) {
        // A clear drops only the per-instance types. Class types stay in mClassViewTypes, so a
        // class keeps its number across clears.
        if (clear) {
            for (GBRecyclerViewIndicator indicator : mListIndicators) {
                Integer viewType = mInstanceViewTypes.remove(indicator);
                if (viewType != null) {
                    mViewTypeIndicators.remove(viewType);
                }
            }
            mListIndicators.clear();
            // With clear, a null list leaves no rows at all; when appending, a null or empty list
            // changes nothing.
            if (indicators != null) {
                mListIndicators.addAll(indicators);
            }
            notifyDataSetChanged();
        } else if (indicators != null && !indicators.isEmpty()) {
            // For example, appending 3 rows to 5 reports an insertion at positions 5 to 7.
            int start = mListIndicators.size();
            mListIndicators.addAll(indicators);
            notifyItemRangeInserted(start, indicators.size());
        }
    }

    @SuppressWarnings("unchecked")
    public GBRecyclerViewIndicator<?, T, ?> getGBRecycleViewIndicator(int position) {
        return mListIndicators.get(position);
    }

    public void setOnClickRecyclerAdapterViewListener(OnClickRecyclerAdapterViewListener listener) {
        mOnClickListener = listener;
    }

    GBBaseAdapterConfigs getAdapterConfigs() {
        return mAdapterConfigs;
    }

    @Override
    public int getItemCount() {
        return mListIndicators.size();
    }

    @Override
    public int getItemViewType(int position) {
        GBRecyclerViewIndicator indicator = mListIndicators.get(position);
        Integer viewType;
        // Example: two rows of class A both get type 0, while two non-reusing instances of B get
        // types 1 and 2.
        if (indicator.isViewAllowedReuse()) {
            viewType = mClassViewTypes.get(indicator.getClass());
            if (viewType == null) {
                viewType = mNextViewType++;
                mClassViewTypes.put(indicator.getClass(), viewType);
            }
        } else {
            viewType = mInstanceViewTypes.get(indicator);
            if (viewType == null) {
                viewType = mNextViewType++;
                mInstanceViewTypes.put(indicator, viewType);
            }
        }
        // This is overwritten on every call, so a shared type's cells are built by whichever
        // instance of the class asked last.
        mViewTypeIndicators.put(viewType, indicator);
        return viewType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public GBRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GBRecyclerViewIndicator indicator = mViewTypeIndicators.get(viewType);
        View view = indicator.getViewCell(mContext != null ? mContext : parent.getContext(), parent);
        // Cells without layout params fill the cross axis. A vertical list gets match_parent width
        // and wrap_content height, and a horizontal list gets the opposite.
        if (view.getLayoutParams() == null) {
            boolean horizontal = mAdapterConfigs.getLayoutManagerOrientation() == RecyclerView.HORIZONTAL;
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                    horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        GBRecyclerViewHolder holder = new GBRecyclerViewHolder(view);
        // The parameters are computed once per holder and kept through later binds, including
        // binds to other indicators of the same class.
        holder.mUIParameters = indicator.getUIParameters(mSectionId);
        indicator.initCell(holder, holder.mUIParameters);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final GBRecyclerViewHolder holder, int position) {
        final GBRecyclerViewIndicator indicator = mListIndicators.get(position);
        indicator.refreshCell(holder, this, holder.mUIParameters, position, getItemCount());

        // The click handler is attached only if a listener exists at bind time; a listener set
        // later reaches only rows bound after that.
        if (mOnClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, because rows can move after binding; it
                    // is NO_POSITION while the holder is being removed.
                    int adapterPosition = holder.getBindingAdapterPosition();
                    if (mOnClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        mOnClickListener.onItemClick(view, mListIndicators.get(adapterPosition), adapterPosition);
                    }
                }
            });
        }
    }
}
