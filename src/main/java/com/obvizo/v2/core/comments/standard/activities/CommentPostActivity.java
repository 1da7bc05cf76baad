/*
 * Shows a name field, a text field and a post button; post checks both fields, sends them as form
 * parameters on a pool thread, and reports the outcome on the UI thread. The screen closes only
 * after a 2XX answer, so after a failure the typed text stays for another try. The addresses and
 * item id come from the extras CommentListActivity copied into the intent.
 */
package com.obvizo.v2.core.comments.standard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a comment of an item: the name and text typed are posted to the item's comment address
 * (parameters author, content, item_id); the screen closes once the comment is posted.
 */
public class CommentPostActivity extends AppCompatActivity {

    private EditText mAuthor;
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Languages.getCommentPostTitle());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        mAuthor = new EditText(this);
        mAuthor.setHint(Languages.getCommentUsername());
        content.addView(mAuthor);
        mContent = new EditText(this);
        mContent.setHint(Languages.getCommentEnterText());
        content.addView(mContent);
        Button post = new Button(this);
        post.setText(Languages.getCommentPostTitle());
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        content.addView(post);
        setContentView(content);
    }

    private void post() {
        // If either field fails Utils.isStringValid, the enter-text hint is shown as a toast and
        // nothing is sent.
        if (!Utils.isStringValid(mAuthor.getText().toString()) || !Utils.isStringValid(mContent.getText().toString())) {
            Toast.makeText(this, Languages.getCommentEnterText(), Toast.LENGTH_SHORT).show();
            return;
        }
        final String url = getIntent().getStringExtra(CommentListActivity.POST_URL);
        // The parameters are read from the fields here on the UI thread, so the background task
        // never touches the views.
        final Map<String, String> params = new HashMap<>();
        params.put("author", mAuthor.getText().toString());
        params.put("content", mContent.getText().toString());
        // A missing item id is sent as the text "null", through String.valueOf.
        params.put("item_id", String.valueOf(getIntent().getStringExtra(CommentListActivity.ITEM_ID)));
        GBThreadPoolExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                // Only a 2XX answer counts as posted; anything else leaves posted false.
                final boolean posted = GBNetworkManager.instance().post(url, params, -1).is2XX();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both outcomes get a toast, but only success calls finish, which returns
                        // to the list, and its onResume reloads the comments.
                        Toast.makeText(CommentPostActivity.this, posted ? Languages.getCommentPosted() : Languages.getCommentNotPosted(), Toast.LENGTH_SHORT).show();
                        if (posted) {
                            finish();
                        }
                    }
                });
            }
        });
    }
}
