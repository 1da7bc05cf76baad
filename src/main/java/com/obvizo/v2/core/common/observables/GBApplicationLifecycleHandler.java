package com.obvizo.v2.core.common.observables;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.music.GBTransversalPlayerManager;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import java.lang.ref.WeakReference;

/**
 * Follows the activities (the one currently resumed) and the process lifecycle (foreground or
 * background), and offers the bag reminder to each engine screen that comes to the front. Registered as activity callbacks and as an observer of the process lifecycle.
 * The activities themselves keep the GBApplication background counter.
 */
public class GBApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /* Package of the engine's screens, the ones of the app it runs */
    private static final String ENGINE_PACKAGE = GBApplication.class.getPackage().getName() + ".";

    private WeakReference<Activity> mForegroundActivity = new WeakReference<>(null);
    private final MutableLiveData<Boolean> mDidAppEnterForeground = new MutableLiveData<>();

    /**
     * @return the resumed activity, or null if none is resumed
     */
    public Activity getForegroundActivity() {
        return mForegroundActivity.get();
    }

    /**
     * @return true once the app comes to the foreground (process start included), false once it
     * goes to the background
     */
    public LiveData<Boolean> getDidAppEnterForeground() {
        return mDidAppEnterForeground;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        mDidAppEnterForeground.setValue(true);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        mDidAppEnterForeground.setValue(false);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        mForegroundActivity = new WeakReference<>(activity);
        // The sound player's mini player moves to the screen shown
        GBTransversalPlayerManager.INSTANCE.onLifeCycleResume(activity);
        // The engine's screens of a shop app may show the bag reminder
        if (GBApplication.isSandboxApp() && activity.getClass().getName().startsWith(ENGINE_PACKAGE)
                && GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().initializeBagReminder(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (mForegroundActivity.get() == activity) {
            mForegroundActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        GBTransversalPlayerManager.INSTANCE.onActivityLifeCycleDestroyed(activity);
    }
}
