/*
 * Builds the top of a product screen from a ProductDetailsViewModel. initUI sets the fonts, then
 * observes two values: the variant shown, drawn by showVariant, and the options to display, fed
 * into CatalogVariantOptionsAdapter. Each OptionIndicator row shows a dropdown of one option's
 * values. Picking a value calls selectOption on the same view model, which in turn drives the
 * variant observer. The view must live in a LifecycleOwner context.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;

import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem;
import com.obvizo.mygbcommerce.GBCommerceModule.R;
import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData.DropdownOptionDisplay;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.material.dropdown.GBMatDropdown;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Top of a product's detail: the picture, title, summary and prices of the variant shown, its
 * stock when none is left, and a dropdown per option of the product to choose another variant.
 */
public class CatalogProductHeaderDescriptionView extends LinearLayout {

    private final GBImageView mImageView;
    private final GBTextView mTitleView;
    private final GBTextView mSummaryView;
    private final GBTextView mPriceView;
    private final GBTextView mStrikePriceView;
    private final GBTextView mStockView;
    private final GBRecyclerView mOptionsList;

    public CatalogProductHeaderDescriptionView(Context context) {
        this(context, null);
    }

    public CatalogProductHeaderDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is merged into this LinearLayout, so the child lookups below find its views.
        LayoutInflater.from(context).inflate(R.layout.catalog_product_header_view, this, true);
        setOrientation(VERTICAL);
        mImageView = findViewById(R.id.view_product_image);
        mTitleView = findViewById(R.id.view_product_name);
        mSummaryView = findViewById(R.id.view_product_summary);
        mPriceView = findViewById(R.id.view_price);
        mStrikePriceView = findViewById(R.id.view_strike_price);
        mStockView = findViewById(R.id.view_tv_out_of_stock);
        mOptionsList = findViewById(R.id.view_options_list);
    }

    /**
     * Shows the view model's variant and options as they change; the host must be a
     * LifecycleOwner.
     */
    public void initUI(String sectionId, ProductDetailsViewModel viewModel) {
        mTitleView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, DesignType.COMMERCE_PRODUCTDETAILS));
        mPriceView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, DesignType.COMMERCE_PRODUCTDETAILS));
        mStrikePriceView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, DesignType.COMMERCE_PRODUCTDETAILS));
        // The OR keeps the view's other paint flags and adds only the strike-through.
        mStrikePriceView.setPaintFlags(mStrikePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        CatalogVariantOptionsAdapter adapter = new CatalogVariantOptionsAdapter(getContext(), sectionId, viewModel);
        mOptionsList.setGBAdapter(adapter);
        // The cast throws ClassCastException when the context is not a LifecycleOwner.
        LifecycleOwner owner = (LifecycleOwner) getContext();
        viewModel.getVariantDetailsLiveData().observe(owner, this::showVariant);
        // Each emission replaces all option rows (clear is true).
        viewModel.getDisplayedOptions().observe(owner, options -> adapter.addListData(options, true));
    }

    private void showVariant(GBVariant variant) {
        // Without a product, the title and summary are cleared rather than left over from a
        // previous variant.
        mTitleView.setText(variant.product != null ? variant.product.title : "");
        mSummaryView.setText(variant.product != null ? variant.product.summary : "");
        mPriceView.setText(CommerceUtils.getFormattedPrice(variant.price));
        // The struck price shows only when the compare-at price is higher. With price 20 and
        // compareAt 25 it is visible; with compareAt 20 or 0 it is hidden.
        mStrikePriceView.setVisibility(variant.compareAt > variant.price ? View.VISIBLE : View.GONE);
        mStrikePriceView.setText(CommerceUtils.getFormattedPrice(variant.compareAt));
        // The stock line appears only when the variant has no stock.
        mStockView.setVisibility(variant.hasStock() ? View.GONE : View.VISIBLE);
        mStockView.setText(Languages.getCommerceProductNoStock());
        // With no media the url is null, and the loader is still called with it.
        GBImageLoader.init()
                .url(variant.media != null ? variant.media.getMediaUrl(ThumbFormat.SQUARE, CommonConstants.ImageSize.FULLSCREEN_WIDTH) : null)
                .displayInto(mImageView)
                .useCache()
                .addImagePlugin(new FocalPointImagePlugin())
                .loadImage();
    }

    /**
     * A dropdown per option of the product, each choice showing the variant that has it.
     */
    public static class CatalogVariantOptionsAdapter extends GBBaseRecyclerAdapter<DropdownOptionDisplay> {

        private final ProductDetailsViewModel mViewModel;

        public CatalogVariantOptionsAdapter(Context context, String sectionId, ProductDetailsViewModel viewModel) {
            super(context, sectionId);
            mViewModel = viewModel;
        }

        @Override
        public void addListData(List<DropdownOptionDisplay> listData, boolean clear) {
            List<OptionIndicator> indicators = new ArrayList<>();
            // One indicator per option, in the list's order. Each holds the view model so its
            // dropdown can report a choice.
            for (DropdownOptionDisplay option : listData) {
                indicators.add(new OptionIndicator(option, mViewModel));
            }
            addGBListIndicators(indicators, clear);
        }

        @Override
        public int getGBColumnsCount() {
            return 1;
        }

        @Override
        public GBRecyclerLayoutManagerType getLayoutManagerType() {
            return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
        }
    }

    /**
     * Row of an option: its name and the dropdown of its values.
     */
    static class OptionIndicator extends GBRecyclerViewIndicator<LinearLayout, DropdownOptionDisplay, BaseUIParameters> {

        private final ProductDetailsViewModel mViewModel;

        OptionIndicator(DropdownOptionDisplay option, ProductDetailsViewModel viewModel) {
            super(option);
            mViewModel = viewModel;
        }

        @Override
        public LinearLayout getViewCell(Context context, ViewGroup parent) {
            return (LinearLayout) LayoutInflater.from(context).inflate(R.layout.catalog_variant_option_cell, parent, false);
        }

        @Override
        public void initCell(GBRecyclerViewHolder<LinearLayout> holder, BaseUIParameters uiParameters) {
        }

        @Override
        public void refreshCell(GBRecyclerViewHolder<LinearLayout> holder, GBBaseRecyclerAdapter adapter, BaseUIParameters uiParameters, int position, int count) {
            final DropdownOptionDisplay option = getObjectData();
            ((GBTextView) holder.getView().findViewById(R.id.view_title)).setText(option.optionName);
            GBMatDropdown dropdown = holder.getView().findViewById(R.id.view_dropdown);
            List<GBUIDropdownItem> items = new ArrayList<>();
            // Dropdown entries follow the option's values in order.
            for (String value : option.values) {
                items.add(new GBUIDropdownItem(value));
            }
            dropdown.setDropdownItems(items);
            // With no selected value, "" is passed as the selection.
            dropdown.setSelectedValue(option.selectedValue != null ? option.selectedValue : "");
            dropdown.setDropdownEventListener((itemPosition, item) -> {
                if (mViewModel != null) {
                    // The option's name and the chosen value go to the view model. Any new variant
                    // then reaches showVariant through the observed LiveData.
                    mViewModel.selectOption(option.optionName, item.getValue());
                }
            });
        }

        @Override
        public BaseUIParameters getUIParameters(String sectionId) {
            // Plain parameters, since the row uses no section-specific styling here.
            return new BaseUIParameters();
        }
    }
}
