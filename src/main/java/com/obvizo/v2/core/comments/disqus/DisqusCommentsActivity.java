/*
 * Builds an HTML page in memory that sets disqus_config for the item and loads the forum's
 * embed.js, then shows it in a WebView. The intent extras carry the shortname, URL, title and
 * identifier from startActivity to onCreate and threadPage.
 */
package com.obvizo.v2.core.comments.disqus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Comments of an item on the Disqus forum of the section: the forum's thread of the item's page,
 * in a web view.
 */
public class DisqusCommentsActivity extends AppCompatActivity {

    private static final String SECTION_ID = "sectionId";
    private static final String SHORTNAME = "shortname";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String IDENTIFIER = "identifier";

    public static void startActivity(Activity activity, String sectionId, String shortname, String url, String title, String identifier) {
        Intent intent = new Intent(activity, DisqusCommentsActivity.class);
        intent.putExtra(SECTION_ID, sectionId);
        intent.putExtra(SHORTNAME, shortname);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        intent.putExtra(IDENTIFIER, identifier);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(TITLE));
        WebView webView = new WebView(this);
        // The thread is drawn by the loaded script, so JavaScript is enabled, along with the DOM
        // storage it can use.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        setContentView(webView);
        // The item's URL is the base URL, so the generated page loads under the item's address; no
        // history URL is given.
        webView.loadDataWithBaseURL(getIntent().getStringExtra(URL), threadPage(), "text/html", "utf-8", null);
    }

    /**
     * @return the page that embeds the forum's thread of the item
     */
    String threadPage() {
        // A missing shortname becomes the text "null" through String.valueOf, and it is
        // HTML-escaped before going into the script address.
        String shortname = TextUtils.htmlEncode(String.valueOf(getIntent().getStringExtra(SHORTNAME)));
        return "<html><body><div id=\"disqus_thread\"></div><script>"
                + "var disqus_config = function () { this.page.url = " + jsString(getIntent().getStringExtra(URL))
                + "; this.page.identifier = " + jsString(getIntent().getStringExtra(IDENTIFIER))
                + "; this.page.title = " + jsString(getIntent().getStringExtra(TITLE)) + "; };"
                + "</script><script src=\"https://" + shortname + ".disqus.com/embed.js\"></script></body></html>";
    }

    private static String jsString(String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c") + "\"";
    }
}
