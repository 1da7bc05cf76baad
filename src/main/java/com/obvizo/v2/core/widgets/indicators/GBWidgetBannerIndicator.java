/*
 * Draws a banner widget as one cell: a nested horizontal list of the banner's items, with a row of
 * dots laid over the bottom of that list. getViewCell builds the empty views. initCell fills them
 * from the banner with an adapter, optional page snapping, one dot per item and a scroll listener
 * that moves the filled dot. refreshCell then sets the cell's height and margins. Views are not
 * reused for another item, since initCell appends dots and a listener to whatever cell it is
 * given.
 */
package com.obvizo.v2.core.widgets.indicators;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.adapters.WidgetsAdapter;

/**
 * Row of a {@link GBWidgetBannerItem}: its items side by side in a horizontal list, at the
 * banner's height and the whole width less its margins, and, if asked, a dot per item under them, the current one filled.
 */
public class GBWidgetBannerIndicator extends WidgetBaseIndicator {

    /**
     * Both dots share one grey; the off colour's alpha of 0x66 (102 of 255, about 40%) makes it
     * fainter.
     */
    private static final int DOT_ON_COLOR = 0xFF333333;
    private static final int DOT_OFF_COLOR = 0x66333333;

    public GBWidgetBannerIndicator(GBWidgetBannerItem item) {
        super(item);
        setViewWidth(1f);
    }

    @Override
    public GBWidgetBannerItem getObjectData() {
        return (GBWidgetBannerItem) super.getObjectData();
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        FrameLayout cell = new FrameLayout(context);
        GBRecyclerView list = new GBRecyclerView(context);
        list.setId(R.id.view_list);
        cell.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout dots = new LinearLayout(context);
        dots.setId(R.id.view_pager_indicator);
        dots.setGravity(Gravity.CENTER);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.widget_common_padding);
        dots.setPadding(0, padding, 0, padding);
        // Bottom gravity with wrap-content height lays the dots over the lower edge of the list,
        // inside the same frame.
        cell.addView(dots, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return cell;
    }

    @Override
    public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
        return new CommonListCellBaseUIParameters().generateParameters(sectionId);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParameters) {
        GBWidgetBannerItem banner = getObjectData();
        GBRecyclerView list = holder.getView().findViewById(R.id.view_list);
        // The nested adapter runs horizontally with the banner's own span width, unlike the
        // vertical full-width adapter of the home list.
        WidgetsAdapter adapter = new WidgetsAdapter(holder.getView().getContext(), uiParameters.mSectionId, RecyclerView.HORIZONTAL, banner.getSpanWidth());
        list.setGBAdapter(adapter);
        // With the pager effect, each fling settles with one item aligned, moving in page-like
        // steps.
        if (banner.getSwipeHorizontalEffect() == GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT) {
            new PagerSnapHelper().attachToRecyclerView(list);
        }
        adapter.addListData(banner.getWidgetItemsList(), true);

        final LinearLayout dots = holder.getView().findViewById(R.id.view_pager_indicator);
        // Dots are shown only when the banner asks for them and has at least two items; they are
        // still built while hidden.
        dots.setVisibility(banner.isDisplayPagerIndicator() && banner.getWidgetItemsList().size() > 1 ? View.VISIBLE : View.GONE);
        int size = holder.getView().getResources().getDimensionPixelSize(R.dimen.widget_common_padding);
        for (int i = 0; i < banner.getWidgetItemsList().size(); i++) {
            View dot = new View(holder.getView().getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // For example, a padding of 8 px gives 8 by 8 dots with 4 px on each side, so each dot
            // takes 16 px of the row.
            params.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(dot, params);
        }
        // Fills the first dot before any scroll happens.
        showPage(dots, 0);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Read only once scrolling stops. findFirstCompletelyVisibleItemPosition gives -1
                // when no item is fully shown; showPage ignores that, leaving the previous dot
                // filled. The cast relies on the list using a LinearLayoutManager.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    showPage(dots, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int count) {
        GBWidgetBannerItem banner = getObjectData();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // A height of zero or less keeps the cell's existing layout height.
        if (banner.getWidgetHeight() > 0) {
            params.height = banner.getWidgetHeight();
        }
        int margin = holder.itemView.getResources().getDimensionPixelSize(R.dimen.widget_common_padding);
        params.topMargin = banner.shouldApplyMarginTop() ? margin : 0;
        params.bottomMargin = banner.shouldApplyMarginBottom() ? margin : 0;
        // Both side margins are 0 when only vertical margins apply, otherwise both equal the
        // common padding; the width always matches the parent.
        params.leftMargin = banner.isOnlyVerticalMargin() ? 0 : margin;
        params.rightMargin = params.leftMargin;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.itemView.setLayoutParams(params);
    }

    /**
     * Fills the dot of the page shown.
     */
    private static void showPage(LinearLayout dots, int page) {
        // A page of -1, meaning no completely visible item, changes nothing.
        if (page < 0) {
            return;
        }
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Each call gives every dot a new oval background: the one at the page index filled,
            // the others faint.
            dots.getChildAt(i).setBackground(UiUtils.createOvalBackground(i == page ? DOT_ON_COLOR : DOT_OFF_COLOR));
        }
    }
}
