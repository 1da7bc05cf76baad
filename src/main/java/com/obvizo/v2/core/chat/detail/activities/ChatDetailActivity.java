package com.obvizo.v2.core.chat.detail.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The conversation screen of a chat section. This program has no chat sections: the class names
 * that screen for the mini player, which never shows over it.
 */
public class ChatDetailActivity extends AppCompatActivity {
}
