/*
 * Builds the whole cell in code: the constructor stacks a cropped background image under a bottom
 * text block that holds the top info, title, subtitle, author row and toolbar. The nested
 * parameters class reads a section's settings once in generateParameters, and initUI then applies
 * them to the cell. So generateParameters must run before initUI, or its fonts and flags are still
 * unset. The getters hand the child views to the code that fills them with an article's data.
 */
package com.obvizo.v2.core.articles.list.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.GBAvatarView;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBItemTitleView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.toolbars.CommonToolbar;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

/**
 * Cell of an immersive article list: the article's picture fills the whole list, with its texts
 * over a dark gradient at the bottom (top infos, title, bottom infos, author) and the toolbar.
 */
public class ArticleListImmersiveCell extends FrameLayout {

    /**
     * Display parameters of the cells of a section, from its settings.
     */
    public static class ArticleListImmersiveCellUIParameters extends CommonListCellBaseUIParameters {

        /**
         * The section's default thumbnail, loaded through DataManager from the address in the
         * section settings.
         */
        public Bitmap mDefaultBitmap;
        public GBSettingsFont mTitleFont;
        public GBSettingsFont mTextFont;
        private boolean mShowInfosBottom;
        private boolean mShowInfosTop;
        private boolean mShowAuthor;
        private boolean mAuthorAvatarEnabled;
        private boolean mShowToolbar;
        private int mIconColor;
        private int mSelectedIconColor;

        /**
         * Returns this, so a new parameters object can be made and filled in one expression.
         */
        @Override
        public ArticleListImmersiveCellUIParameters generateParameters(String sectionId) {
            // Fills the base class's parameters first, then this class's own fields.
            super.generateParameters(sectionId);
            mDefaultBitmap = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
            mTitleFont = Settings.getGbsettingsSectionsTitlefont(sectionId);
            mTextFont = Settings.getGbsettingsSectionsTextfont(sectionId);
            // These two, the author flag and both icon colours are not used by initUI; other code
            // reads them through the getters.
            mShowInfosBottom = Settings.getGbsettingsSectionsImmersiveinfosShowbottom(sectionId);
            mShowInfosTop = Settings.getGbsettingsSectionsImmersiveinfosShowtop(sectionId);
            mShowAuthor = Settings.getGbsettingsSectionsShowauthor(sectionId);
            mAuthorAvatarEnabled = Settings.getGbsettingsSectionsAuthoravatarenabled(sectionId);
            mShowToolbar = Settings.getGbsettingsSectionsShowtoolbar(sectionId);
            mIconColor = Settings.getGbsettingsSectionsIconcolor(sectionId);
            mSelectedIconColor = Settings.getGbsettingsSectionsSelectediconcolor(sectionId);
            return this;
        }

        public boolean getMShowInfosBottom() {
            return mShowInfosBottom;
        }

        public boolean getMShowInfosTop() {
            return mShowInfosTop;
        }

        public boolean getMShowAuthor() {
            return mShowAuthor;
        }

        public boolean getMAuthorAvatarEnabled() {
            return mAuthorAvatarEnabled;
        }

        public boolean getMShowToolbar() {
            return mShowToolbar;
        }

        public int getMIconColor() {
            return mIconColor;
        }

        public int getMSelectedIconColor() {
            return mSelectedIconColor;
        }
    }

    private final GBImageView mBackgroundImage;
    private final GBTextView mTopInfoTextView;
    private final GBItemTitleView mItemTitleView;
    private final GBTextView mSubtitleView;
    private final LinearLayout mAuthorContainer;
    private final GBAvatarView mAuthorAvatar;
    private final GBTextView mAuthorNameView;
    private final CommonToolbar mIconContainer;

    public ArticleListImmersiveCell(Context context) {
        super(context);
        // Both dimensions match the parent, so each row is as tall as the list and shows one
        // article at a time; the black background shows wherever the image doesn't cover.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);

        mBackgroundImage = new GBImageView(context);
        // CENTER_CROP fills the whole cell and keeps the picture's proportions, cutting off what
        // overflows.
        mBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mBackgroundImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The 96dp top padding gives the gradient room to fade in above the first text, while the
        // other sides get 16dp.
        int padding = dp(16);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, dp(96), padding, padding);
        // The gradient runs from fully transparent at the top to black with alpha 0xCC (204 of
        // 255, about 80% opaque) at the bottom, so the white texts stay readable over any picture.
        texts.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, 0xCC000000}));
        // With WRAP_CONTENT and bottom gravity, the block sits on the bottom edge and grows upward
        // as texts get longer.
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The order of these addView calls sets the order from top to bottom: top info, title,
        // subtitle, author row, toolbar.
        mTopInfoTextView = text(context);
        texts.addView(mTopInfoTextView);
        mItemTitleView = new GBItemTitleView(context);
        texts.addView(mItemTitleView);
        mSubtitleView = text(context);
        texts.addView(mSubtitleView);

        // The default horizontal orientation puts the avatar and the name side by side, centred
        // vertically, with 8dp above the row.
        mAuthorContainer = new LinearLayout(context);
        mAuthorContainer.setGravity(Gravity.CENTER_VERTICAL);
        mAuthorContainer.setPadding(0, dp(8), 0, 0);
        mAuthorAvatar = new GBAvatarView(context);
        mAuthorContainer.addView(mAuthorAvatar, new LinearLayout.LayoutParams(dp(32), dp(32)));
        mAuthorNameView = text(context);
        mAuthorNameView.setPadding(dp(8), 0, 0, 0);
        mAuthorContainer.addView(mAuthorNameView);
        texts.addView(mAuthorContainer);

        mIconContainer = new CommonToolbar(context);
        // Hidden until initUI shows it for a section whose settings enable the toolbar.
        mIconContainer.setVisibility(GONE);
        texts.addView(mIconContainer);
    }

    /**
     * Shared setup of the plain texts: white over the dark gradient, and cut with an ellipsis at
     * the end when they are truncated.
     */
    private GBTextView text(Context context) {
        GBTextView view = new GBTextView(context);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(Color.WHITE);
        return view;
    }

    /**
     * Converts density-independent pixels to whole pixels for this screen; for example, at density
     * 2.0, dp(16) gives 32 px and dp(96) gives 192 px.
     */
    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Applies the section's fonts, and shows the toolbar if the section has one.
     */
    public void initUI(ArticleListImmersiveCellUIParameters parameters) {
        // The title uses the section's title font; the three other texts share its text font.
        mItemTitleView.getTitleView().setGBSettingsFont(parameters.mTitleFont);
        mTopInfoTextView.setGBSettingsFont(parameters.mTextFont);
        mSubtitleView.setGBSettingsFont(parameters.mTextFont);
        mAuthorNameView.setGBSettingsFont(parameters.mTextFont);
        mIconContainer.setVisibility(parameters.getMShowToolbar() ? VISIBLE : GONE);
        // Only the avatar is hidden here, so the author name stays even when avatars are off.
        mAuthorAvatar.setVisibility(parameters.getMAuthorAvatarEnabled() ? VISIBLE : GONE);
    }

    public GBImageView getMBackgroundImage() {
        return mBackgroundImage;
    }

    public GBTextView getMTopInfoTextView() {
        return mTopInfoTextView;
    }

    public GBItemTitleView getMItemTitleView() {
        return mItemTitleView;
    }

    public GBTextView getMSubtitleView() {
        return mSubtitleView;
    }

    /**
     * Typed as a plain View, so callers can show or hide the whole author row without reaching its
     * layout methods.
     */
    public View getMAuthorContainer() {
        return mAuthorContainer;
    }

    public GBAvatarView getMAuthorAvatar() {
        return mAuthorAvatar;
    }

    public GBTextView getMAuthorNameView() {
        return mAuthorNameView;
    }

    public CommonToolbar getMIconContainer() {
        return mIconContainer;
    }
}
