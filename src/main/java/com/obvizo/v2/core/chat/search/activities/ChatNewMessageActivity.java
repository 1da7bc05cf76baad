package com.obvizo.v2.core.chat.search.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of a chat section that starts a conversation. This program has no chat sections: the
 * class names that screen for the mini player, which never shows over it.
 */
public class ChatNewMessageActivity extends AppCompatActivity {
}
