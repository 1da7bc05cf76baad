package com.obvizo.mygoodbarber.appdetails.stats.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obvizo.mygoodbarber.common.utils.UiUtils;

/**
 * Only page of the stats pager when the app has no stats: the "no stats available" placeholder.
 */
public class StatsEmptyFragment extends Fragment {

    public static StatsEmptyFragment newInstance() {
        return new StatsEmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return UiUtils.prepareWebViewPlaceHolder(inflater.getContext());
    }
}
