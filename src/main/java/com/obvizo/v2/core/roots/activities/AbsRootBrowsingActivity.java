package com.obvizo.v2.core.roots.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root screen of the app, the one that shows its root sections.
 */
public abstract class AbsRootBrowsingActivity extends AppCompatActivity {
}
