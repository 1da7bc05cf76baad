package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;

/**
 * Stand-in for the preview engine's start screen, which is not part of this build: it shows the
 * current (sandbox) app's splashscreen and name; back closes it (the default for an activity).
 */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.BLACK);

        ImageView splashscreen = new ImageView(this);
        splashscreen.setScaleType(ImageView.ScaleType.FIT_CENTER);
        splashscreen.setImageBitmap(GBApplication.getAppSplashscreen());
        root.addView(splashscreen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView appName = new TextView(this);
        appName.setText(GBApplication.getAppName());
        appName.setTextColor(Color.WHITE);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        appName.setGravity(Gravity.CENTER);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        appName.setPadding(padding, padding, padding, padding);
        root.addView(appName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }
}
