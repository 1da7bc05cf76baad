/*
 * Shows conversion rates on a card as three funnel rows plus a chart rendered in a WebView from a
 * raw HTML template. setStatsChartWebview ignores null, and ignores a model whose timestamp
 * matches the one already shown. Otherwise it fills the funnel rows, reads the template, replaces
 * its placeholders with the computed values, and loads the result. mDisplayedStats is the only
 * state kept between calls.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.commerce;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsCommerceModel;
import com.obvizo.v2.core.common.views.ObservableWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StatsCommerceConversionRateView extends StatsCommerceBaseContainerView {

    private ObservableWebView mViewWebChart;

    private StatsCommerceConversionFunnelLineView mViewFunnelAddedToCart;
    private StatsCommerceConversionFunnelLineView mViewFunnelReachedCheckout;
    private StatsCommerceConversionFunnelLineView mViewFunnelOrders;

    /**
     * The last model that was rendered; its timestamp is used to skip repeated renders.
     */
    private StatsCommerceModel mDisplayedStats;

    public StatsCommerceConversionRateView(Context context) {
        super(context);
    }

    public StatsCommerceConversionRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatsCommerceConversionRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // Inflated into the base card's content container, so the children below are found by
        // searching from this view.
        RelativeLayout.inflate(getContext(), R.layout.mygb_stats_commerce_conversion_rate_view, mViewContainer);

        mViewWebChart = findViewById(R.id.view_webview);
        mViewFunnelAddedToCart = findViewById(R.id.view_conversion_funnel_added_to_cart);
        mViewFunnelReachedCheckout = findViewById(R.id.view_conversion_funnel_reached_checkout);
        mViewFunnelOrders = findViewById(R.id.view_conversion_funnel_orders);

        // The chart template needs JavaScript to draw. The software layer type makes the WebView
        // render on the CPU.
        mViewWebChart.getSettings().setJavaScriptEnabled(true);
        mViewWebChart.setWebChromeClient(new WebChromeClient());
        mViewWebChart.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        setTitle(getResources().getString(R.string.commerce_stats_conversion_rates));
    }

    public void setStatsChartWebview(StatsCommerceModel stats) {

        // Only the timestamp is compared, so a new model with the same timestamp but different
        // numbers is not re-rendered. The first non-null model always renders.
        if(stats != null && (mDisplayedStats == null || mDisplayedStats.timestamp != stats.timestamp)) {

            mDisplayedStats = stats;

            // Add percentages and evolutions to the views
            initConversionFunnelUI(stats);

            // Webview init
            int addedToCart = (int) stats.conversionRates.conversionCartPercent.value;
            // The int casts drop any fractional part, so a value of 37.9 becomes 37.
            int reachedCheckout = (int) stats.conversionRates.conversionCheckoutPercent.value;
            int purchase = (int) stats.conversionRates.conversionPurchasedPercent.value;

            final StringBuilder content = new StringBuilder();

            // readLine strips line terminators, so the template's lines are joined with no
            // newlines and it must not depend on line breaks.
            InputStream inputStreamContent = getResources().openRawResource(R.raw.mygb_commerce_stats_rates_chart);

            try {
                BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStreamContent, "UTF8"));

                String line;

                while ((line = buffReader.readLine()) != null) {
                    content.append(line);
                }

            } catch (IOException e) {
            } finally {
                try {
                    inputStreamContent.close();
                } catch (IOException e) {
                }
            }

            String html = content.toString();

            // If all three truncated percentages are 0, the cart entry gets 100 instead of 0. For
            // example, inputs 0/0/0 produce cpt values 0, 0 and 100, while 5/20/40 for
            // purchase/checkout/cart keep cart at 40.
            boolean hasSale = purchase > 0 || reachedCheckout > 0 || addedToCart > 0;
            // Builds three comma-separated objects with no enclosing brackets, which are inserted
            // at the [VALUE] marker.
            String values = "{\"purchased\":\"\",\"cpt\":"+purchase+"},{\"checkout\":\"\",\"cpt\":"+reachedCheckout+"},{\"cart\":\"\",\"cpt\":"+(hasSale ? addedToCart : 100)+"}";
            // String.replace swaps every occurrence of the literal marker, not just the first.
            html = html.replace("[PERCENTSALES]", String.valueOf(purchase));
            html = html.replace("[LABEL]", getResources().getString(R.string.commerce_orders).toUpperCase());
            // The chart weight is a fixed "110" and does not depend on the data.
            html = html.replace("[CHARTWEIGHT]", "110");
            html = html.replace("[VALUE]", values);

            // With a null base URL the page resolves relative references against about:blank, so
            // the template has to be self-contained apart from absolute URLs.
            mViewWebChart.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * Each row shows its count (value) in the subtitle, its percentage as the absolute figure, and
     * the count's evolution with the arrow. For example, a cart count of 250 gives the subtitle
     * "250 " followed by the visitors string.
     */
    private void initConversionFunnelUI(StatsCommerceModel stats) {
        mViewFunnelAddedToCart.initUI(getResources().getColor(R.color.mygb_commerce_stats_conversion_funnel_left_bullet_added_to_cart),
                getResources().getString(R.string.commerce_added_to_cart), (int) stats.conversionRates.conversionCart.value + " " + getResources().getString(R.string.commerce_visitors),
                (int) stats.conversionRates.conversionCartPercent.value, (int) stats.conversionRates.conversionCart.evolution);

        mViewFunnelReachedCheckout.initUI(getResources().getColor(R.color.mygb_commerce_stats_conversion_funnel_left_bullet_reached_checkout),
                getResources().getString(R.string.commerce_reached_checkout), (int) stats.conversionRates.conversionCheckout.value + " " + getResources().getString(R.string.commerce_visitors),
                (int) stats.conversionRates.conversionCheckoutPercent.value, (int) stats.conversionRates.conversionCheckout.evolution);

        mViewFunnelOrders.initUI(getResources().getColor(R.color.mygb_commerce_stats_conversion_funnel_left_bullet_purchased),
                getResources().getString(R.string.commerce_purchased), (int) stats.conversionRates.conversionPurchased.value + " " + getResources().getString(R.string.commerce_orders),
                (int) stats.conversionRates.conversionPurchasedPercent.value, (int) stats.conversionRates.conversionPurchased.evolution);
    }
}
