/*
 * Holds the state shared by the app detail screens: the webzine, its commerce base infos, an
 * initialization state and the stats screen selections (period, traffic type, pager position,
 * commerce tab, loading flag, commerce data), each exposed as LiveData. The constructor seeds
 * defaults; initViewModel then binds an activity context and a webzine, resets the stats
 * selections and starts loading commerce infos. When non-null infos arrive, the initialization
 * state moves to SUCCESSFULY_INITIALIZED. getValueWithCurrency and getStatsChartParams derive
 * their results from the values currently held.
 */
package com.obvizo.mygoodbarber.appdetails.root.data;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsChartParams;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsCommerceModel;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsPeriodSettingsData;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsCommerceFragment;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsTrafficLegacyFragment;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.MissingResourceException;

public class AppDetailsViewModel extends AndroidViewModel {

    public enum AppInitializationState  {
        INITIALIZING,
        SUCCESSFULY_INITIALIZED,
        FAILED_INITIALIZING
    }

    private MutableLiveData<Webzine> mWebzineLive = new MutableLiveData<>();
    private MutableLiveData<GBCommerceBaseInfos> mCommerceBaseInfosLive = new MutableLiveData<>();
    /**
     * Nothing in this class sets FAILED_INITIALIZING, and when the commerce module is not
     * activated the state stays INITIALIZING.
     */
    private MutableLiveData<AppInitializationState> mIsAppInitialized = new MutableLiveData<>();

    private MutableLiveData<StatsPeriodSettingsData> mStatsPeriodSettingsLiveData;
    private MutableLiveData<StatsTrafficLegacyFragment.TrafficType> mStatsTrafficTypeSelected;
    private MutableLiveData<Integer> mStatsPagerPosition;
    private MutableLiveData<String> mStatsCommerceTabSelection;
    private MutableLiveData<Boolean> mIsLoadingData;
    private MutableLiveData<StatsCommerceModel> mStatsCommerceDataLive;


    // Weakref to context is used only to listen on main thread commercemodule loader
    private WeakReference<Context> mContext;

    public AppDetailsViewModel(Application application) {
        super(application);

        // Screens observing the state see INITIALIZING until the commerce infos load.
        mIsAppInitialized.setValue(AppInitializationState.INITIALIZING);


        mStatsPeriodSettingsLiveData = new MutableLiveData<>();
        // Seeded so getStatsChartParams finds a non-null period setting even before initViewModel
        // runs.
        mStatsPeriodSettingsLiveData.setValue(new StatsPeriodSettingsData());

        mStatsTrafficTypeSelected = new MutableLiveData<>();
        mStatsTrafficTypeSelected.setValue(StatsTrafficLegacyFragment.TrafficType.PAGE_VIEWS);

        mStatsPagerPosition = new MutableLiveData<>();
        mStatsPagerPosition.setValue(0);

        // Left without a value, so getStatsCommerceTabTypeSelected passes null to the name lookup
        // until a tab is chosen.
        mStatsCommerceTabSelection = new MutableLiveData<>();

        mIsLoadingData = new MutableLiveData<>();
        mIsLoadingData.setValue(false);

        mStatsCommerceDataLive = new MutableLiveData<>();
    }

    /**
     * The context is stored first and the webzine set before loading, because
     * loadCommerceBaseInfos uses the context as a lifecycle owner and reads the webzine id.
     */
    public void initViewModel(Context activityContext, Webzine webzine) {
        setContext(activityContext);

        mIsAppInitialized.setValue(AppInitializationState.INITIALIZING);

        mWebzineLive.setValue(webzine);

        loadCommerceBaseInfos();

        // Resets the stats selections to the constructor's defaults so a newly shown webzine does
        // not inherit the previous one's choices.
        mStatsPeriodSettingsLiveData.setValue(new StatsPeriodSettingsData());
        mStatsTrafficTypeSelected.setValue(StatsTrafficLegacyFragment.TrafficType.PAGE_VIEWS);
        mStatsPagerPosition.setValue(0);
        mStatsCommerceDataLive.setValue(null);
    }

    public void setContext(Context context) {
        mContext = new WeakReference<>(context);
    }

    private Context getContext() {
        return mContext.get();
    }

    /**
     * Returns early when the commerce module is off or the context has already been collected,
     * leaving the initialization state untouched.
     */
    private void loadCommerceBaseInfos() {
        if (!GBCommerceModuleManager.getInstance().isModuleActivated() ||
                getContext() == null) {
            return;
        }

        // The context is cast to LifecycleOwner, so initViewModel must receive a context that
        // implements it; the observer ignores null values and removes itself after the first
        // non-null one.
        mCommerceBaseInfosLive.observe((LifecycleOwner) getContext(), new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(GBCommerceBaseInfos gbCommerceBaseInfos) {
                if (gbCommerceBaseInfos != null) {
                    // postValue is used so the update is delivered on the main thread.
                    mIsAppInitialized.postValue(AppInitializationState.SUCCESSFULY_INITIALIZED);
                    mCommerceBaseInfosLive.removeObserver(this);
                }
            }
        });

        // The loader is handed the LiveData itself and fills it, which triggers the observer
        // registered above.
        GBCommerceModuleManager.getInstance().getBridgeImplementation().loadCommerceInfos(mWebzineLive.getValue().getWebzineId(), mCommerceBaseInfosLive);
    }

    public LiveData<Webzine> getWebzineLive() {
        return mWebzineLive;
    }

    public LiveData<StatsPeriodSettingsData> getStatsPeriodSettingsLiveData() {
        return mStatsPeriodSettingsLiveData;
    }

    public void setStatsPeriodSettingsLiveData(StatsPeriodSettingsData statsPeriodSettingsData) {
        this.mStatsPeriodSettingsLiveData.setValue(statsPeriodSettingsData);
    }

    public LiveData<StatsTrafficLegacyFragment.TrafficType> getStatsTrafficTypeSelected() {
        return mStatsTrafficTypeSelected;
    }

    public void setStatsTrafficType(StatsTrafficLegacyFragment.TrafficType trafficType) {
        this.mStatsTrafficTypeSelected.setValue(trafficType);
    }

    public MutableLiveData<Integer> getStatsPagerPosition() {
        return mStatsPagerPosition;
    }

    public void setStatsPagerPosition(Integer position) {
        mStatsPagerPosition.setValue(position);
    }

    public MutableLiveData<String> getStatsCommerceTabSelection() {
        return mStatsCommerceTabSelection;
    }

    public StatsCommerceFragment.StatsTabsType getStatsCommerceTabTypeSelected() {
        // Maps the stored tab name back to its enum type on each call.
        return StatsCommerceFragment.StatsTabsType.getStatsTypeByName(getStatsCommerceTabSelection().getValue());
    }

    public MutableLiveData<Boolean> getIsLoadingData() {
        return mIsLoadingData;
    }

    public void setIsLoadingData(boolean isLoading) {
        mIsLoadingData.setValue(isLoading);
    }

    public MutableLiveData<StatsCommerceModel> getStatsCommerceDataLive() {
        return mStatsCommerceDataLive;
    }

    public void setStatsCommerceDataLive(StatsCommerceModel statsCommerceData) {
        mStatsCommerceDataLive.setValue(statsCommerceData);
    }

    /**
     * Without loaded commerce infos the number is returned as plain text, for example 12.5 becomes
     * "12.5"; with infos it goes through the commerce price formatter.
     */
    public String getValueWithCurrency(double value) {
        GBCommerceBaseInfos baseInfos = mCommerceBaseInfosLive.getValue();
        if (baseInfos != null) {

            return GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUtils().getFormattedPrice(baseInfos, value);
        }
        return String.valueOf(value);
    }

    public LiveData<AppInitializationState> getIsAppInitialized() {
        return mIsAppInitialized;
    }


    public StatsChartParams getStatsChartParams(Context context) {
        StatsPeriodSettingsData statsPeriodSettingsData = this.getStatsPeriodSettingsLiveData().getValue();

        StatsChartParams params = new StatsChartParams();
        // Dates and period come from the current period settings, so the chart follows whatever
        // selection was last set.
        params.setWebzine(getWebzineLive().getValue()).setStartDate(statsPeriodSettingsData.getSelectedCustomFromDate())
                .setEndDate(statsPeriodSettingsData.getSelectedCustomToDate())
                .setPeriod(statsPeriodSettingsData.getPeriod());
        // getISO3Language throws MissingResourceException when the locale has no three-letter
        // code, in which case the language falls back to the push_lang string resource.
        try {
            params.setLang(Locale.getDefault().getISO3Language());
        } catch (MissingResourceException e) {
            params.setLang(context.getString(R.string.push_lang));
        }
        return params;
    }

    /**
     * False when no webzine has been set yet.
     */
    public boolean hasStatsScreen() {
        return (getWebzineLive().getValue() != null && getWebzineLive().getValue().hasStats());
    }
}
