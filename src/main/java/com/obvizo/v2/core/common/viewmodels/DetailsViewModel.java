package com.obvizo.v2.core.common.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of a detail screen kept across its re-creations: whether its banner ad shows.
 */
public class DetailsViewModel extends ViewModel {

    private final MutableLiveData<Boolean> mAdDisplayed = new MutableLiveData<>(false);

    public void setAdDisplayed(boolean displayed) {
        mAdDisplayed.setValue(displayed);
    }

    public LiveData<Boolean> getAdDisplayed() {
        return mAdDisplayed;
    }
}
