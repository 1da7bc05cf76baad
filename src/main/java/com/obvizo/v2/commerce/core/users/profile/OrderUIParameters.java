/*
 * Fills the display settings of the order list and order detail cells. generateParameters lets the
 * base class set its shared fields first, then reads each field below from the section's
 * COMMERCE_ORDERS design and returns the same object. Until generateParameters runs, the public
 * fields hold Java defaults: null fonts and buttons, and zero colours.
 */
package com.obvizo.v2.commerce.core.users.profile;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;

/**
 * Display parameters of the cells of a customer's orders and of an order's details, read from
 * the section's design of orders ({@link DesignType#COMMERCE_ORDERS}).
 */
public class OrderUIParameters extends CommonListCellBaseUIParameters {

    /**
     * Colour of the lines between cells, taken from the design's separator colour.
     */
    public int mDividerColor;

    /* Order and summary */
    public GBSettingsFont mTitleFont;
    public GBSettingsFont mTextFont;
    public GBSettingsFont mSubtitleFont;
    public GBSettingsFont mInfosFont;
    public GBSettingsFont mPriceFont;

    /* Lines and totals */
    public GBSettingsFont mItemTitleFont;
    public GBSettingsFont mItemTextFont;
    public GBSettingsFont mItemSubtitleFont;
    public GBSettingsFont mItemStrikePriceFont;
    public GBSettingsFont mItemSalePriceFont;

    /**
     * Styles of the three order action buttons, each read from its own design entry.
     */
    public GBSettingsButton mTrackingButtonsettings;
    public GBSettingsButton mBuyAgainButtonsettings;
    public GBSettingsButton mInstructionsButtonsettings;

    /**
     * Sets nothing, so the object is only usable after generateParameters.
     */
    public OrderUIParameters() {
    }

    @Override
    public OrderUIParameters generateParameters(String sectionId) {
        // Runs before the assignments below. mThumbFormat is assigned next from the orders design,
        // so it keeps that value whatever the base call left in it.
        super.generateParameters(sectionId);
        DesignType type = DesignType.COMMERCE_ORDERS;
        mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, type);
        mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, type);
        mTitleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, type);
        mTextFont = DesignSettings.getGbsettingsSectionsDesignTextfont(sectionId, type);
        mSubtitleFont = DesignSettings.getGbsettingsSectionsDesignSubtitlefont(sectionId, type);
        mInfosFont = DesignSettings.getGbsettingsSectionsDesignInfosfont(sectionId, type);
        mPriceFont = DesignSettings.getGbsettingsSectionsDesignPricefont(sectionId, type);
        mItemTitleFont = DesignSettings.getGbsettingsSectionsDesignItemTitlefont(sectionId, type);
        mItemTextFont = DesignSettings.getGbsettingsSectionsDesignItemTextfont(sectionId, type);
        mItemSubtitleFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, type);
        mItemStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignItemStrikepricefont(sectionId, type);
        mItemSalePriceFont = DesignSettings.getGbsettingsSectionsDesignItemSalepricefont(sectionId, type);
        mTrackingButtonsettings = DesignSettings.getGbsettingsSectionsDesignTrackingbutton(sectionId, type);
        mBuyAgainButtonsettings = DesignSettings.getGbsettingsSectionsDesignBuyagainbutton(sectionId, type);
        mInstructionsButtonsettings = DesignSettings.getGbsettingsSectionsDesignInstructionsbutton(sectionId, type);
        // Returning this lets a caller write new OrderUIParameters().generateParameters(sectionId)
        // in one expression.
        return this;
    }
}
