package com.obvizo.v2.core.users.fragments;

import androidx.fragment.app.Fragment;

/**
 * The log-in screen of the app's users. This program logs no app user in (see
 * ClassicUserAuthenticationManager): the class names that screen for the mini player, which never
 * shows over it.
 */
public class UserLoginFragment extends Fragment {
}
