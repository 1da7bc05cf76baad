/*
 * Draws one row of a conversion funnel: a coloured bullet, a title, a subtitle, an absolute
 * percentage, and an evolution percentage with an up or down arrow. initLayout inflates the row
 * and finds its children. initUI fills them from integer values the caller has already computed.
 * The getters expose the children so callers can restyle them, though a later initUI call
 * overwrites their text and filters.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.commerce;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;

public class StatsCommerceConversionFunnelLineView extends RelativeLayout {

    private GBImageView mViewLeftBullet;
    private GBTextView mViewDescriptionTitle;
    private GBTextView mViewDescriptionSubtitle;
    private GBTextView mViewAbsoulutePercentage;
    private GBTextView mViewEvolutionPercentage;
    private GBImageView mViewArrowImage;

    public StatsCommerceConversionFunnelLineView(Context context) {
        super(context);

        initLayout();
    }

    public StatsCommerceConversionFunnelLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public StatsCommerceConversionFunnelLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    private void initLayout() {
        RelativeLayout.inflate(getContext(), R.layout.mygb_stats_commerce_conversion_funnel_line, this);

        mViewLeftBullet = findViewById(R.id.view_left_bullet);
        mViewDescriptionTitle = findViewById(R.id.view_title);
        mViewDescriptionSubtitle = findViewById(R.id.view_subtitle);
        mViewAbsoulutePercentage = findViewById(R.id.view_absolute_percentage);
        mViewEvolutionPercentage = findViewById(R.id.view_text_evolution_percentage);
        mViewArrowImage = findViewById(R.id.view_arrow_image);
    }

    /**
     * Worked example: absolutePercentage 35 with evolutionPercentage -12 shows "35%" and "12%"
     * with the down arrow in the down colour. An evolution of 0 shows "0%" and hides the arrow.
     */
    public void initUI(int leftBulletColor, String title, String subtitle, int absolutePercentage, int evolutionPercentage) {
        // MULTIPLY multiplies each bullet pixel by the colour, so white areas of the drawable take
        // exactly that colour while its shape and transparency are kept.
        mViewLeftBullet.setColorFilter(leftBulletColor, PorterDuff.Mode.MULTIPLY);

        mViewDescriptionTitle.setText(title);

        mViewDescriptionSubtitle.setText(subtitle);

        mViewAbsoulutePercentage.setText(absolutePercentage + "%");

        // The sign is dropped from the text because the arrow shows the direction.
        mViewEvolutionPercentage.setText(Math.abs(evolutionPercentage) + "%");

        if(evolutionPercentage > 0) {
            mViewArrowImage.setVisibility(View.VISIBLE);
            mViewArrowImage.setImageResource(R.drawable.mygb_commerce_stats_arrow_up);
            // The single-argument setColorFilter tints the whole arrow drawable with the colour.
            mViewArrowImage.setColorFilter(getResources().getColor(R.color.mygb_commerce_stats_conversion_funnel_evolution_arrow_up));
        }else if(evolutionPercentage < 0) {
            mViewArrowImage.setVisibility(View.VISIBLE);
            mViewArrowImage.setImageResource(R.drawable.mygb_commerce_stats_arrow_down);
            mViewArrowImage.setColorFilter(getResources().getColor(R.color.mygb_commerce_stats_conversion_funnel_evolution_arrow_down));
        }else {
            // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not
            // change when there is no evolution.
            mViewArrowImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives callers direct access to the bullet, for styling beyond what initUI sets.
     */
    public GBImageView getViewLeftBullet() {
        return mViewLeftBullet;
    }

    public GBTextView getViewDescriptionTitle() {
        return mViewDescriptionTitle;
    }

    public GBTextView getViewDescriptionSubtitle() {
        return mViewDescriptionSubtitle;
    }

    public GBTextView getViewAbsoulutePercentage() {
        return mViewAbsoulutePercentage;
    }

    public GBTextView getViewEvolutionPercentage() {
        return mViewEvolutionPercentage;
    }

    public GBImageView getViewArrowImage() {
        return mViewArrowImage;
    }
}
