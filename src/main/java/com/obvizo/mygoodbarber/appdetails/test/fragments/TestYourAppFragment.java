/*
 * Shows a "test your app" screen for one webzine, offering either a web preview opened in an
 * external viewer or a native run of the app inside this host. Arguments arrive through
 * newInstance as intent extras and are read in initFragment, which fills the fields, builds the
 * views and wires the click and touch handlers. The native path first calls resetPreviousApp to
 * clear the singletons of whichever app ran before, then records the chosen webzine as the current
 * sandbox app and launches the splash screen. A disk image cache supplies the icon handed to the
 * sandbox.
 */
package com.obvizo.mygoodbarber.appdetails.test.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.DiskLruImageCache;
import com.obvizo.mygoodbarber.common.utils.HashUtils;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.listapps.logout.data.LogoutEventListener;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.chat.data.GBChatApiManager;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.RoundedImageView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.ads.AdsModuleManager;

import java.util.ArrayList;

public class TestYourAppFragment extends Fragment{

    private static final String TAG = TestYourAppFragment.class.getSimpleName();

    private RoundedImageView mNativeIcon;
    private ArrayList<Webzine> mWebzines;
    private LoginInfo mLoginInfo;
    private String mReturnTo;
    private Webzine mWebzine;
    private Intent mIntent;
    private DiskLruImageCache mCache;

    /**
     * The intent's extras become the fragment arguments, which the framework restores if the
     * fragment is recreated; the mIntent field is not restored that way. A null intent leaves no
     * arguments, so initFragment skips reading them.
     */
    public static TestYourAppFragment newInstance(Intent intent){
        TestYourAppFragment f = new TestYourAppFragment();

        f.mIntent = intent;
        if(intent != null){
            f.setArguments(intent.getExtras());
        }

        return f;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mygb_testyourapp_fragment, container, false);
        initFragment(view);
        return view;
    }

    private void initFragment(View rootView) {

        final Activity currentActivity = getActivity();

        Bundle arguments = getArguments();
        if(arguments != null){
            // Each key matches an extra put by the caller; a missing key leaves the matching field
            // null.
            mWebzines = arguments.getParcelableArrayList("mygb.WEBZINES");
            mWebzine = arguments.getParcelable("mygb.WEBZINE");
            mLoginInfo = arguments.getParcelable("mygb.LOGIN_INFO");
            mReturnTo = arguments.getString("mygb.RETURN_TO");
        }
        LogoutEventListener.getInstance().logout();

        GBLog.d("TestYourAppActivity, webzine:", mWebzine.toString());

        // The third argument works out to 1024 × 1024 × 4 = 4,194,304; JPEG quality is set to 100.
        mCache = new DiskLruImageCache(getContext(), getString(R.string.cache_dir), 1024*1024*4, Bitmap.CompressFormat.JPEG, 100);

        final RelativeLayout test_html = (RelativeLayout) rootView.findViewById(R.id.html5_container);
        final RelativeLayout test_native = (RelativeLayout) rootView.findViewById(R.id.native_container);
        mNativeIcon = (RoundedImageView) rootView.findViewById(R.id.imageView3);
        mNativeIcon.setImageRadius(0.3f);
        // The remote icon is only requested when the icon string passes Utils.isStringValid; the
        // small default bitmap is passed to loadItemImage as its fallback.
        if (Utils.isStringValid(mWebzine.getIcon())) {
            Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mygb_default_icon_small);
            DataManager.instance().loadItemImage(mWebzine.getIcon(), mNativeIcon, defaultIcon);
        }
        ((TextView) test_native.findViewById(R.id.native_header)).setText(getString(R.string.native_version).toUpperCase());
        ((TextView) test_html.findViewById(R.id.pwa_header)).setText(getString(R.string.pwa_version).toUpperCase());

        test_html.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                SharedPreferences pref = currentActivity.getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);
                // The web preview needs the "hash" stored in the shared preferences; without it
                // nothing opens and only a debug line is logged, though the view is still dimmed
                // below.
                String hash = pref.getString("hash", null);
                if (hash != null) {
                	// Version "4" webzines get a link to the domain's /manage/ page with the hash
                	// and redirect=preview; every other version gets /admin/ with the hash and a
                	// NEW_QS value that points back to the domain's /m/?local=1 page.
                	i.setData(Uri.parse(mWebzine.getVersion().contentEquals("4") ? mWebzine.getDomaine()+"/manage/?ident="+hash+"&redirect=preview" : mWebzine.getDomaine() + "/admin/?ident=" + hash + "&NEW_QS=" + mWebzine.getDomaine() + "/m/?local=1"));
                    // The activity and the forward transition only start when
                    // Utils.canResolveIntent accepts the intent.
                    if (Utils.canResolveIntent(i)) {
                        startActivity(i);
                        UiUtils.forwardTransition(currentActivity);
                    }
                } else {
                    GBLog.d(getClass().getName(), "hash is null");
                }

                UiUtils.alphaDimHi(v);
            }
        });
        // Pressed and released backgrounds give feedback; the click itself is handled by the
        // listener above.
        test_html.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.mygb_border_test_button_down);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundResource(R.drawable.mygb_border_test_button_up);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                // Only DOWN, UP and CANCEL change the background.
                return false;
            }
        });

        test_native.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clickable check gates the whole launch, so a view made non-clickable does
                // nothing on tap.
                if(v.isClickable()){
	                SharedPreferences pref = currentActivity.getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);
	                SharedPreferences.Editor editor = pref.edit();
	
	                // Reads which webzine was launched last, defaulting to "" when none was
	                // stored.
	                String webzineId_launched = pref.getString("webzineID_launched",
	                        "");
	                // The reset runs before the stored id is overwritten, because resetPreviousApp
	                // compares the old id with the current webzine.
	                resetPreviousApp(webzineId_launched);
	                // Only a different id is written; e.g. stored "123" with current "456" stores
	                // "456", while "abc" against "ABC" counts as the same app and writes nothing.
	                if (webzineId_launched != null && !webzineId_launched.equalsIgnoreCase(mWebzine.getWebzineId())) {
	                    editor.putString("webzineID_launched", mWebzine.getWebzineId());
	                    editor.commit();
	                }
	
	                //Store the app information in the sandbox
	                String splashscreen = mWebzine.getSplashscreen() != null ? mWebzine.getSplashscreen() : "";
	                // The splash screen string is SHA-1 hashed, with a null splash screen hashed
	                // as an empty string, and the icon comes from retrieveIconFromCache; the last
	                // argument is false.
	                GBApplication.setCurrentSandboxApp(mWebzine.getDomaine(), mWebzine.getWebzineId(), mWebzine.getApiKey(), mWebzine.getApiSecret(), mWebzine.getName(), retrieveIconFromCache(), HashUtils.toSHA1(splashscreen.getBytes()), R.drawable.mygb_splash_default, mWebzine.getIdentifiant(), false);
	                // Called only after the new sandbox app has been recorded, so it runs with the
	                // new app already in place.
	                DataManager.instance().updateCachesPath();
	
	                Intent newIntent = new Intent(currentActivity, SplashscreenActivity.class);
	                startActivity(newIntent);
                }
            }
        });
        // Same pressed and released feedback as the web preview container; returning false lets
        // the click reach the launch listener.
        test_native.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.mygb_border_test_button_down);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundResource(R.drawable.mygb_border_test_button_up);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The install link is only active when the webzine has push enabled.
        if (mWebzine.hasPush()) {
            View androidPushInstall = rootView.findViewById(R.id.download_text);
            androidPushInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Opens the domain's Android install page with a view intent.
                    i.setData(Uri.parse(mWebzine.getDomaine() + "/apiv3/build/android/install"));
                    UiUtils.alphaDimHi(v);
                    startActivity(i);
                    UiUtils.forwardTransition(currentActivity);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the link's space in the layout.
            rootView.findViewById(R.id.download_text).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks the bitmap up by the webzine's icon hash in the disk cache created in initFragment, so
     * it must only be called after initFragment has run; a miss is logged with the hash. The
     * fallback is the big default icon, not the small one used on screen.
     */
    public Bitmap retrieveIconFromCache() {
        // Fall back to the default icon when the cached one is missing
        Bitmap iconBitmap = mCache.getBitmap(mWebzine.getIconHash());
        if (iconBitmap == null) {
            GBLog.d("retrieveIconFromCache", "bitmap from cache is null " + mWebzine.getIconHash());
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mygb_default_icon_big);
        }

        return iconBitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any progress indicator left on the activity whenever the screen comes back into
        // view.
        UiUtils.hideProgressCircle(getActivity());
    }
	
	/**
	 * Clears per-app state so the next sandbox launch starts fresh; it ends by clearing the
	 * sandbox app itself, and the caller sets the new one afterwards.
	 */
	private void resetPreviousApp(String webzineId_launched) {
        //When starting a new application, remove data from other apps
        if(webzineId_launched != null && !webzineId_launched.equalsIgnoreCase(mWebzine.getWebzineId())) {
            // The settings timestamp is zeroed only when switching to a different app, e.g. last
            // "123" and now "456"; relaunching the same app keeps it.
            DataManager.instance().setSettingsTimestamp(0);
        }

        // These two resets, and all the later ones, run on every native launch, even for the same
        // app.
        StatsManager.reset();
        DataManager.reset();

        //Reset advertising plugin
        if (AdsModuleManager.getInstance().isModuleActivated())
        {
            // A failure here is caught and logged, so the commerce and singleton resets below
            // still run.
            try {
                AdsModuleManager.getInstance().getBridgeImplementation().resetModule();
            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
        }

        // Reset the shop of the previous app
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().resetModule();
        }

        // Reset singletons linked to the appli.
        Settings.reset();
        GBApiUserManager.reset();
        GBChatApiManager.reset();

        NavigationAndDetailsFactory.reset();

        // A null domain, empty strings, null icon and hash, and -1 for the splash resource mark
        // that no sandbox app is set.
        GBApplication.setCurrentSandboxApp(null, "", "", "", "", null, null, -1, "", false);
    }
}
