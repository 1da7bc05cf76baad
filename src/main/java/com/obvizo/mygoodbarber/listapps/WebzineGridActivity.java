/*
 * Hosts the webzine grid screen. It reads the login info and webzine list from the launching
 * intent and opens a disk image cache. It prunes cached icons and stored splash screens that
 * belong to no listed webzine, then installs a WebzineGridFragment built from the list, the cache
 * and the login info. A search bar replaces the navbar with fade animations, and each keystroke in
 * it runs the fragment adapter's filter. The activity is also the image cache provider and the
 * search button's callback target, and it calls the logout listener's login on create and resume
 * and its logout on pause.
 */
package com.obvizo.mygoodbarber.listapps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.DiskLruCacheUtils;
import com.obvizo.mygoodbarber.common.utils.DiskLruImageCache;
import com.obvizo.mygoodbarber.common.utils.HashUtils;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.listapps.fragments.WebzineGridFragment;
import com.obvizo.mygoodbarber.listapps.logout.data.LogoutEventListener;
import com.obvizo.mygoodbarber.listapps.logout.views.LogoutButton;
import com.obvizo.mygoodbarber.listapps.views.SearchButton;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebzineGridActivity extends AppCompatActivity implements DiskLruImageCache.Cacheable, SearchButton.Callbacks {

    /**
     * Created in onCreate and handed both to the fragment and, through getCache, to any Cacheable
     * consumer, so it must exist before the fragment is built.
     */
    private DiskLruImageCache mCache;

    private LoginInfo loginInfo;
    /**
     * Not null after onCreate: a missing extra becomes an empty list, which both clearCache and
     * the fragment read.
     */
    private ArrayList<Webzine> mWebzines;

    private RelativeLayout mNavbar;
    private RelativeLayout mSearchbar;
    private RelativeLayout mWebzinesContainer;
    /**
     * Shown only while the search edit text has focus; tapping it dismisses the keyboard.
     */
    private View mOverlay;

    private EditText mSearchEditText;
    private ImageView mClearText;

    /**
     * The grid fragment whose adapter the search listeners filter; it is assigned in
     * configureAndShowMainFragment, before the search listeners are attached.
     */
    private WebzineGridFragment mListWebzines;

    /*************************************************************************
	 * START : LIFECYCLE METHODS
	 *************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mygb_webzine_grid_activity);

        UiUtils.setStatusBarColor(this);

        LogoutEventListener.getInstance().login();

        Intent intent = getIntent();
        // The login info is not checked here and is passed on as is to the logout button and the
        // fragment.
        this.loginInfo = intent.getParcelableExtra("mygb.LOGIN_INFO");
        this.mWebzines = intent.getParcelableArrayListExtra("mygb.WEBZINES");
        if( this.mWebzines == null )
            this.mWebzines = new ArrayList<Webzine>();

        // 4 MB image cache
        mCache = new DiskLruImageCache(this, getString(R.string.cache_dir), 4194304, Bitmap.CompressFormat.JPEG, 100);
        // Pruning runs after mWebzines is filled, because it keeps only files that match the
        // current webzines. It runs before the fragment is created, so the fragment starts from
        // the pruned cache.
        this.clearCache(this.mCache.getDiskCacheDir(this, getString(R.string.cache_dir)));

        mNavbar = (RelativeLayout) findViewById(R.id.include);
        mWebzinesContainer = (RelativeLayout) findViewById(R.id.webzines_container);

        new LogoutButton(this, this.loginInfo, R.id.navbar_button_left, new int[]{R.id.webzine_gridview});

        // Create and show the list
        configureAndShowMainFragment();

        // The activity passes itself as the Callbacks implementation; showSearchbar is its
        // override of that interface.
        new SearchButton(this, this, R.id.navbar_button_right);

        // Searchbar
        this.mSearchbar = (RelativeLayout) findViewById(R.id.searchbar);

        // Overlay touch listener to hide keyboard
        this.mOverlay = findViewById(R.id.search_overlay);
        this.mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                mSearchbar.clearFocus();
            }
        });

        // Cancel button on searchbar
        View cancelSearch = findViewById(R.id.searchbar_cancel);
        // mSearchEditText is read when the button is clicked, by which time onCreate has assigned
        // it further down. Emptying the text and filtering with an empty query restore the full
        // list before the bar fades out.
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setText("");
                mListWebzines.getAdapter().getFilter().filter("");
                hideSearchbar();
            }
        });

        // Search text
        this.mSearchEditText = (EditText) findViewById(R.id.searchbar_edit);
        this.mClearText = (ImageView) findViewById(R.id.searchbar_clear_text);

        this.mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is live, so each change re-runs the adapter filter and the search key
                // needs no further work. The null checks cover a change that arrives before the
                // fragment's adapter exists.
                if(null != mListWebzines && null != mListWebzines.getAdapter())
                {
                    mListWebzines.getAdapter().getFilter().filter(s);
                }

                // clearAnimation stops any running animation on the icon that could override the
                // visibility set here. The clear icon is visible only while there is text.
                if(!s.toString().isEmpty()) {
                    mClearText.clearAnimation();
                    mClearText.setVisibility(View.VISIBLE);
                }else{
                    mClearText.clearAnimation();
                    mClearText.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // lets the default handling go on.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){

                    hideKeyboard();
                    // Clearing focus on the search bar layout drops focus from the edit text
                    // inside it, and the focus listener then hides the overlay.
                    mSearchbar.clearFocus();

                    return true;
                }

                return false;
            }
        });

        // Enable overlay when keyboard shows
        this.mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mOverlay.setVisibility(View.VISIBLE);
                } else {
                    mOverlay.setVisibility(View.GONE);
                }
            }
        });

        // Put a grey filter on ImageView when tapping down and remove it when lifting finger
        this.mClearText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();

                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        UiUtils.alphaDimLow(v);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        UiUtils.alphaDimHi(v);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // receives the tap.
                return false;
            }
        });

        // Clear text in search edittext
        this.mClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text goes through the text watcher, which resets the filter and
                // hides this icon.
                mSearchEditText.setText("");
            }
        });

        TextView webzineTextView = (TextView) findViewById(R.id.navbar_title_text);
        webzineTextView.setText(UiUtils.beautifyNavbarString(getString(R.string.webzine_title_text)));
        UiUtils.beautifyNavbarTitle(webzineTextView);
    }

    /**
     * Cached icon files are deleted unless their stripped name matches a current webzine's icon
     * hash or is one of the two kept names. Splash screen files in the private splashscreens
     * directory are deleted unless their name is the SHA-1 of a current webzine's splash URL. If
     * the cache file list is null, nothing is pruned, splash screens included.
     */
    private void clearCache(File dir)
    {
        File[] files = DiskLruCacheUtils.getFilesFromDir(dir);
        if( files == null )
            return;

        List<String> validLogosHashes = new ArrayList<String>();
        if( this.mWebzines == null )
            return;
        int nbWebzines = this.mWebzines.size();
        for( int i = 0; i < nbWebzines; i++ )
            validLogosHashes.add( this.mWebzines.get(i).getIconHash() );

        for( File file : files )
        {
            String filename = file.getName();
            // replace removes every ".0" in the name, not only a trailing one. For example,
            // "3fa9blur.0" becomes "3fa9blur" and then "3fa9", so an icon and its blurred copy are
            // kept or deleted together.
            filename = filename.replace(".0","");
            if( filename.contains("blur") )
                filename = filename.replace("blur","");

            // The journal file and the default icon entry are kept whatever the webzine list
            // holds.
            if( !validLogosHashes.contains( filename ) && !filename.contentEquals("journal") && !filename.contentEquals("defaultmygbhash") )
            {
                GBLog.d( "delete", filename );
                file.delete();
            }
        }

        // SPLASHSCREENS CLEAN

        dir = this.getDir("splashscreens", MODE_PRIVATE);
        List<String> validSplashHashes = new ArrayList<String>();
        nbWebzines = this.mWebzines.size();
        for( int i = 0; i < nbWebzines; i++ )
        {
            String splashUrl = this.mWebzines.get(i).getSplashscreen();
            if( splashUrl != null )
                validSplashHashes.add( HashUtils.toSHA1(splashUrl.getBytes()) );
        }

        files = dir.listFiles();
        for( File file : files )
        {
            if( !validSplashHashes.contains( file.getName() ) )
                file.delete();
        }
    }

    /**
     * replace swaps out any fragment already in the container, so the container holds only this
     * fragment.
     */
    private void configureAndShowMainFragment() {

        mListWebzines = WebzineGridFragment.newInstance(this.mWebzines, this.mCache, this.loginInfo);

        // Simple replace
        getSupportFragmentManager().beginTransaction().replace(R.id.webzines_container, mListWebzines).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each pause is matched by a login call in onResume.
        LogoutEventListener.getInstance().logout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogoutEventListener.getInstance().login();
    }

    /*************************************************************************
	 * START : SETTINGS AND CACHE MANAGING
	 *************************************************************************/

    @Override
    public DiskLruImageCache getCache() {
        // Returns the cache created in onCreate; before onCreate it is still null.
        return this.mCache;
    }

    @Override
    public void onBackPressed() {
        // While the search bar is open, back clears the query, restores the full list and closes
        // the bar instead of leaving the screen.
        if (mSearchbar.getVisibility() == View.VISIBLE) {
            mSearchEditText.setText("");
            if(null != mListWebzines && null != mListWebzines.getAdapter())
            {
                mListWebzines.getAdapter().getFilter().filter("");
            }
            hideSearchbar();
        } else {
            // moveTaskToBack sends the whole task to the background without finishing this
            // activity, so coming back shows the grid as it was.
            moveTaskToBack(true);
            UiUtils.backTransition(this);
        }
    }

    /*************************************************************************
	 * START : SEARCH MANAGING
	 *************************************************************************/

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the system may decline. showSearchbar calls this only after
        // focus has been requested on the edit text.
        imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }

    /**
     * The navbar fades out over 200 ms. The search bar is made visible first so that it can
     * animate, then fades in over 200 ms after a 100 ms delay, so the two fades overlap by 100 ms.
     */
    @Override
    public void showSearchbar() {
        // Fade out navbar
        ViewCompat.animate(mNavbar)
                .setDuration(200)
                .alpha(0)
                .start();

        // Show searchbar
        mSearchbar.setVisibility(View.VISIBLE);


        ViewCompat.animate(mSearchbar)
                .setDuration(200)
                .alpha(1)
                .setStartDelay(100)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        mSearchEditText.requestFocus();
                    }
                    @Override
                    public void onAnimationEnd(View view) {
                        // Focus went to the edit text when the fade started; the keyboard is
                        // requested only at the end, once the bar has been brought in front of its
                        // siblings.
                        mSearchbar.bringToFront();
                        showKeyboard();
                    }
                    @Override
                    public void onAnimationCancel(View view) {

                    }
                })
                .start();
    }

    /**
     * Reverses showSearchbar: it hides the keyboard, clears focus (which hides the overlay), fades
     * the bar out and fades the navbar back in after a 100 ms delay. It leaves the text and filter
     * alone, so callers reset them first.
     */
    public void hideSearchbar() {
        // Hide keyboard
        hideKeyboard();

        mSearchEditText.clearFocus();

        // Fade out searchbar
        ViewCompat.animate(mSearchbar)
                .setDuration(200)
                .alpha(0)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // The bar is set GONE only after the fade, so it still reports VISIBLE to
                        // onBackPressed until the fade ends.
                        mSearchbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                })
                .start();

        ViewCompat.animate(mNavbar)
                .setDuration(200)
                .alpha(1)
                .setStartDelay(100)
                .start();
    }
}
