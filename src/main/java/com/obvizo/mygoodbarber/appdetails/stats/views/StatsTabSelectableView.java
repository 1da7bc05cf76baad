/*
 * Draws one clickable tab with an icon, an uppercased label, a background and a bottom triangle
 * that shows only while the tab is selected. initUI binds a StatsTabInfo and a selected-id
 * LiveData shared with sibling tabs. A click writes this tab's id into that LiveData, and each
 * tab's observer compares the new value with its own id and toggles its selection, so all tabs on
 * the same LiveData stay in step. The inner container is kept square by copying its width into its
 * height, once before the first draw and again after each measure pass.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;

public class StatsTabSelectableView extends RelativeLayout implements View.OnClickListener {

    private GBImageView mViewIcon;
    private GBTextView mViewText;
    private GBImageView mViewBottomTriangle;

    private ViewGroup mViewContainer;

    /**
     * Set only by initUI and shared with the sibling tabs; onClick does nothing while it is still
     * null.
     */
    private MutableLiveData<String> selectedTabLiveData;
    private StatsTabInfo tabInfo;

    public StatsTabSelectableView(Context context) {
        super(context);

        initLayout();
    }

    public StatsTabSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public StatsTabSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    private void initLayout() {
        RelativeLayout.inflate(getContext(), R.layout.mygb_stats_tab_selectable_view, this);

        mViewContainer = findViewById(R.id.view_container);

        mViewIcon = findViewById(R.id.view_tab_icon);
        mViewText = findViewById(R.id.view_tab_text);

        mViewBottomTriangle = findViewById(R.id.view_bottom_triangle);

        // The whole tab is the click target, not just the icon or text.
        setOnClickListener(this);

        // The view need to be squared, we set his height to his current width
        mViewContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Copies the measured width into the height, so a container measured 120 px wide
                // becomes 120 px tall.
                ViewGroup.LayoutParams layoutParams = mViewContainer.getLayoutParams();
                layoutParams.height = mViewContainer.getMeasuredWidth();
                mViewContainer.setLayoutParams(layoutParams);

                // Removing the listener makes it run once. Returning false cancels this frame, so
                // the next frame is drawn with the new height.
                mViewContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                return false;
            }
        });
    }

    /**
     * getContext() must be a LifecycleOwner, or the cast below throws ClassCastException. The
     * observer stays attached for that owner's lifetime. tabInfo.getLabel() must be non-null
     * because it is uppercased.
     */
    public void initUI(StatsTabInfo tabInfo, MutableLiveData<String> selectedTabLiveData) {
        this.tabInfo = tabInfo;
        this.selectedTabLiveData = selectedTabLiveData;

        mViewContainer.setBackground(tabInfo.bgColorDrawable);
        mViewBottomTriangle.setImageDrawable(tabInfo.bgSelectedTriangleDrawable);
        mViewIcon.setImageDrawable(tabInfo.getIconDrawable());
        mViewText.setText(tabInfo.getLabel().toUpperCase());

        this.selectedTabLiveData.observe((LifecycleOwner) getContext(),new Observer<String>() {
            @Override
            public void onChanged(String selectedId) {
                // Values that Utils.isStringValid rejects leave the current selection as it is.
                if(Utils.isStringValid(selectedId)) {
                    // Compares ids with equals, which is case-sensitive; onClick compares with
                    // equalsIgnoreCase.
                    setSelected(selectedId.equals(tabInfo.id));
                }
            }
        });
    }

    /**
     * super keeps the view's selected state in sync for state-based drawables. INVISIBLE rather
     * than GONE keeps the triangle's space, so selecting a tab does not shift the layout.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        mViewBottomTriangle.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View v) {

        if(selectedTabLiveData != null && tabInfo != null) {

            // Writes only when the id differs, so clicking the tab that is already selected sends
            // no update to the observers.
            if(!selectedTabLiveData.getValue().equalsIgnoreCase(tabInfo.id)) {
                selectedTabLiveData.setValue(tabInfo.id);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth() is the width from the last layout pass and is 0 before the first one; the
        // pre-draw listener covers that first pass by using the measured width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view need to be squared, we set his height to his current width
        ViewGroup.LayoutParams layoutParams = mViewContainer.getLayoutParams();
        layoutParams.height = getWidth();
        mViewContainer.setLayoutParams(layoutParams);
    }

    /**
     * Describes one tab. id is fixed at construction, and the setters return this so a description
     * can be built in one chained expression. bgColorDrawable and bgSelectedTriangleDrawable have
     * no getters; the outer class reads them directly.
     */
    public static class StatsTabInfo {

        /**
         * The key that gets written into the selected-id LiveData and compared against it.
         */
        private final String id;

        private Drawable iconDrawable;
        private String label;
        private Drawable bgColorDrawable;
        private Drawable bgSelectedTriangleDrawable;

        public StatsTabInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public Drawable getIconDrawable() {
            return iconDrawable;
        }

        public StatsTabInfo setIconDrawable(Drawable iconDrawable) {
            this.iconDrawable = iconDrawable;

            return this;
        }

        public String getLabel() {
            return label;
        }

        public StatsTabInfo setLabel(String label) {
            this.label = label;

            return this;
        }

        public StatsTabInfo setBgColorDrawable(Drawable bgColorDrawable) {
            this.bgColorDrawable = bgColorDrawable;

            return this;
        }

        public StatsTabInfo setBgSelectedTriangleDrawable(Drawable bgSelectedTriangleDrawable) {
            this.bgSelectedTriangleDrawable = bgSelectedTriangleDrawable;

            return this;
        }
    }
}
