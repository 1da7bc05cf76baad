/*
 * Wraps a GBButtonIcon and a centered ProgressBar in one FrameLayout. initUI wires the click to
 * the view model's addToCart and observes isAddingToCart to swap the title for the spinner.
 * setEnabled forwards to the inner button, so callers can enable or disable the whole control.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.LifecycleOwner;

import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.DesignSettings;

/**
 * "Add to cart" button of a product's detail: puts the variant shown in the bag, a spinner in
 * place of its title while it does. Its host must be a LifecycleOwner.
 */
public class CatalogProductDetailsAddtocartButton extends FrameLayout {

    private final GBButtonIcon mButton;
    private final ProgressBar mProgressBar;

    public CatalogProductDetailsAddtocartButton(Context context) {
        this(context, null);
    }

    public CatalogProductDetailsAddtocartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButton = new GBButtonIcon(context);
        // The button is added first, so the spinner added next is drawn on top of it.
        addView(mButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public GBButtonIcon getButton() {
        return mButton;
    }

    public void initUI(String sectionId, ProductDetailsViewModel viewModel) {
        mButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS));
        mButton.setText(Languages.getCommerceDetailsAddToCart());
        mButton.setOnClickListener(view -> viewModel.addToCart());
        // The cast throws ClassCastException when the view's context is not a LifecycleOwner.
        viewModel.getIsAddingToCart().observe((LifecycleOwner) getContext(), isAdding -> {
            // A null value counts as not loading.
            boolean loading = Boolean.TRUE.equals(isAdding);
            // INVISIBLE keeps the title's space, so the button keeps its size while the spinner
            // shows over it.
            mButton.getTextView().setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            // Taps are refused while adding, so a second addToCart cannot start during the first.
            mButton.setClickable(!loading);
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The frame alone being disabled would leave the inner button clickable, so the state is
        // passed down.
        mButton.setEnabled(enabled);
    }
}
