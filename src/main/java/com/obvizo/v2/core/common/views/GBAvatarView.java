package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.images.GBImageLoader;

/**
 * Round picture of a person: the first letter of the name on a disc, covered by the picture once
 * it loads.
 */
public class GBAvatarView extends FrameLayout {

    private final GBTextView mInitialView;
    private final RoundedImageView mImageView;

    public GBAvatarView(Context context) {
        super(context);
        mInitialView = new GBTextView(context);
        mInitialView.setGravity(Gravity.CENTER);
        mInitialView.setTextColor(Color.WHITE);
        mInitialView.setBackground(UiUtils.createOvalBackground(0xFF607D8B));
        addView(mInitialView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImageView = new RoundedImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setImageRadius(0.5f);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param url  the picture's address, or null for the initial alone
     * @param name the person's name
     */
    public void setAvatarUI(String url, String name) {
        mInitialView.setText(Utils.isStringValid(name) ? name.substring(0, 1).toUpperCase() : "");
        GBImageLoader.init().url(url).displayInto(mImageView).defaultBitmap(null).useCache().loadImage();
    }
}
