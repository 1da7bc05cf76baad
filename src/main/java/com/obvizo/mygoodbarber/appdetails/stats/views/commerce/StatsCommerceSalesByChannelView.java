/*
 * Shows the "sales by channel" statistics card: a legend of four colored channel bullets above a
 * WebView that draws a pie chart from an HTML template. initLayout runs the base class setup
 * first, because the chart layout is inflated into the base's mViewContainer, then wires the
 * bullets, enables JavaScript and sets the title. setSalesByChannelChartStats reads the template
 * from a raw resource, pulls the four channel values from the model and writes them into the
 * template's placeholders. It then loads the result into the WebView, which is only assigned in
 * initLayout, so that setup has to run before any stats are set.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.commerce;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsCommerceModel;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StatsCommerceSalesByChannelView extends StatsCommerceBaseContainerView {

    private ObservableWebView mViewWebview;
    private ViewGroup mViewAndroidBullet;
    private ViewGroup mViewIOSBullet;
    private ViewGroup mViewPWAMobileBullet;
    private ViewGroup mViewPWADesktopBullet;

    public StatsCommerceSalesByChannelView(Context context) {
        super(context);
    }

    public StatsCommerceSalesByChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatsCommerceSalesByChannelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initLayout() {
        super.initLayout();

        // The layout is inflated into the base class's mViewContainer, not into this view, so the
        // chart sits inside the shared card frame.
        RelativeLayout.inflate(getContext(), R.layout.mygb_stats_commerce_sales_by_devices, mViewContainer);

        mViewWebview = (ObservableWebView) findViewById(R.id.view_webview);
        mViewAndroidBullet = (ViewGroup) findViewById(R.id.view_android_bullet);
        mViewIOSBullet = (ViewGroup) findViewById(R.id.view_ios_bullet);
        mViewPWAMobileBullet = (ViewGroup) findViewById(R.id.view_pwa_mobile_bullet);
        mViewPWADesktopBullet = (ViewGroup) findViewById(R.id.view_pwa_desktop_bullet);

        // Each legend label here is the same key used for that channel in the chart data built
        // later, so the legend text and slice keys match.
        initBullet(mViewAndroidBullet, getResources().getColor(R.color.mygb_commerce_stats_by_channel_android_bullet), "Android");
        initBullet(mViewIOSBullet, getResources().getColor(R.color.mygb_commerce_stats_by_channel_ios_bullet), "iOS");
        initBullet(mViewPWAMobileBullet, getResources().getColor(R.color.mygb_commerce_stats_by_channel_pwa_mobile_bullet), "PWA-Mobile");
        initBullet(mViewPWADesktopBullet, getResources().getColor(R.color.mygb_commerce_stats_by_channel_pwa_desktop_bullet), "PWA-Desktop");

        // Devtools
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Chart
        mViewWebview.getSettings().setJavaScriptEnabled(true);
        mViewWebview.setWebChromeClient(new WebChromeClient());

        // Disable HW Compositing only for our own WebView
        mViewWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setTitle(getResources().getString(R.string.commerce_sales_by_channel));
    }

    /**
     * Tints the bullet image in the given row and sets its label; MULTIPLY scales each pixel by
     * the color, so a white bullet takes the color exactly while transparent pixels stay
     * transparent.
     */
    private void initBullet(View view, int color, String label) {
        GBImageView bullet = (GBImageView) view.findViewById(R.id.view_bullet);
        bullet.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        GBTextView text = (GBTextView) view.findViewById(R.id.view_label);
        text.setText(label);
    }

    public void setSalesByChannelChartStats(StatsCommerceModel stats)
    {
        String templateChart = "";

        // readLine drops line terminators, so the template lines are joined with no newline
        // between them.
        StringBuilder mStringBuilder = new StringBuilder();
        InputStream mInputStream = getResources().openRawResource(R.raw.mygb_commerce_stats_devices_chart);
        try
        {
            BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream, "UTF8"));
            String mLine;
            while ((mLine = mBufferedReader.readLine()) != null)
            {
                mStringBuilder.append(mLine);
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            // The stream is closed in finally so it is released whether or not reading succeeded.
            try
            {
                mInputStream.close();
            }
            catch (IOException e)
            {
            }
        }

        templateChart = mStringBuilder.toString();

        double android = 0;
        double ios = 0;
        double pwaMobile = 0;
        double pwaDesktop = 0;

        // With null stats, statsSales or channels, every channel stays at zero.
        if (stats != null && stats.statsSales != null && stats.statsSales.byChannelAndroid != null) {
            android = stats.statsSales.byChannelAndroid.value;
            ios = stats.statsSales.byChannelIOS.value;
            pwaMobile = stats.statsSales.byChannelPWAMobile.value;
            pwaDesktop = stats.statsSales.byChannelPWADesktop.value;
        }

        // Chart data counts only if at least one channel is above zero; for example values of 0,
        // 0, 2.5 and 0 give true, while all zeros or negatives give false.
        boolean hasData = android>0 || ios>0 || pwaMobile>0 || pwaDesktop >0;

        if (!hasData) {
            // Without any positive value every channel is shown at zero
            android = 0;
            ios = 0;
            pwaMobile = 0;
            pwaDesktop = 0;
        }

        String values = "";
        // Each double is appended as Java prints it, so 3 becomes "3.0"; the four objects are
        // joined by commas without enclosing brackets and replace the [VALUE] placeholder.
        values += "{\"Android\":\"\",\"cpt\":"+android+"}";
        values += ",{\"iOS\":\"\",\"cpt\":"+ios+"}";
        values += ",{\"PWA-Mobile\":\"\",\"cpt\":"+pwaMobile+"}";
        values += ",{\"PWA-Desktop\":\"\",\"cpt\":"+pwaDesktop+"}";

        if(hasData == false)
        {
            // This exact label expression is swapped for a fixed "0%"; if the template text
            // differs at all, replace leaves it unchanged.
            templateChart = templateChart.replace("chartgraphdevicepie.labelText=\"[[percents]]%\"","chartgraphdevicepie.labelText=\"0%\"");
            // With every channel at zero, a fifth "empty" entry weighted 100 gives the data one
            // nonzero slice.
            values +=",{\"empty\":\"\",\"cpt\":100}";
        }

        // [CHARTWEIGHT], [VALUE] and [INIT_SCALE] are replaced in turn; replace changes every
        // occurrence of each.
        String chartDataFinal = templateChart.replace("[CHARTWEIGHT]", "70%").replace("[VALUE]", values).replace ("[INIT_SCALE]", "1.0");
        // With a null base URL the page is loaded straight from the string as UTF-8 HTML.
        mViewWebview.loadDataWithBaseURL(null, chartDataFinal, "text/html", "UTF-8", null);
    }

}
