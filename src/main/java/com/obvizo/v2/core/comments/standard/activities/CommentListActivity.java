/*
 * onCreate builds the screen once, with a write button only when a post address is given. onResume
 * fetches the comments on a pool thread each time the screen shows, parses them with Jackson and
 * hands them to showComments on the UI thread. Coming back from CommentPostActivity therefore
 * reloads the list, including a comment just posted.
 */
package com.obvizo.v2.core.comments.standard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

import java.io.IOException;

/**
 * Comments of an item: those at its comments address ({@code {"items": [{"author", "content",
 * "date"}]}}), oldest first, and a button that opens {@link CommentPostActivity} to write one.
 */
public class CommentListActivity extends AppCompatActivity {

    /**
     * Package-visible, so CommentPostActivity reads the extras under the same keys.
     */
    static final String SECTION_ID = "sectionId";
    static final String COMMENTS_URL = "commentsUrl";
    static final String POST_URL = "postUrl";
    static final String ITEM_ID = "itemId";
    static final String TITLE = "title";

    /**
     * The column of comment texts, emptied and refilled by every showComments call.
     */
    private LinearLayout mList;

    public static void startActivity(Activity activity, String sectionId, String commentsUrl, String postUrl, String itemId, String title) {
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra(SECTION_ID, sectionId);
        intent.putExtra(COMMENTS_URL, commentsUrl);
        intent.putExtra(POST_URL, postUrl);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra(TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Languages.getCommentsTitle());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // The button appears only when Utils.isStringValid accepts the post address.
        if (Utils.isStringValid(getIntent().getStringExtra(POST_URL))) {
            Button write = new Button(this);
            write.setText(Languages.getCommentPostTitle());
            write.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommentListActivity.this, CommentPostActivity.class);
                    // Copies all of this screen's extras, so the post screen gets POST_URL and
                    // ITEM_ID.
                    intent.putExtras(getIntent());
                    startActivity(intent);
                }
            });
            content.addView(write);
        }
        mList = new LinearLayout(this);
        mList.setOrientation(LinearLayout.VERTICAL);
        // Only the comments scroll; the write button stays fixed above them.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(mList);
        content.addView(scrollView);
        setContentView(content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String url = getIntent().getStringExtra(COMMENTS_URL);
        GBThreadPoolExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                HttpResult result = GBNetworkManager.instance().get(url, null);
                JsonNode comments = null;
                try {
                    // comments stays null when the answer is not 2XX, has no stream, or fails to
                    // parse, since the IOException is swallowed. A body without "items" gives
                    // Jackson's missing node, not null, so its size of 0 leads to the no-comments
                    // text.
                    comments = result.is2XX() && result.getDownloadStream() != null ? new ObjectMapper().readTree(result.getDownloadStream()).path("items") : null;
                } catch (IOException ignored) {
                }
                // A final copy of the result, so the UI-thread Runnable can capture it.
                final JsonNode items = comments;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComments(items);
                    }
                });
            }
        });
    }

    private void showComments(JsonNode items) {
        // The answer can arrive after the screen is closing, so nothing is drawn then.
        if (isFinishing()) {
            return;
        }
        mList.removeAllViews();
        if (items == null || items.size() == 0) {
            // A null result, from a failed request or parse, shows the connection error; an empty
            // list shows the no-comments text.
            addText(items == null ? Languages.getNoConnectionError() : Languages.getNoComments());
            return;
        }
        for (JsonNode comment : items) {
            // Each comment gives two texts: a 12sp header "author · date", then its content;
            // missing fields are read through Settings.readString with an empty default.
            addText(Settings.readString(comment.get("author"), "") + " · " + Settings.readString(comment.get("date"), ""))
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            addText(Settings.readString(comment.get("content"), ""));
        }
    }

    private GBTextView addText(String text) {
        GBTextView view = new GBTextView(this);
        // 8dp, turned into pixels; each text gets 16dp on both sides and 8dp above, so successive
        // texts are spaced by that top padding alone.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        view.setPadding(padding * 2, padding, padding * 2, 0);
        view.setText(text);
        mList.addView(view);
        return view;
    }
}
