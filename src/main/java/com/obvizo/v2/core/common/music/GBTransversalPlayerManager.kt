/*
 * Shows a shared mini player view in a placeholder of the current screen while sound is playing,
 * and removes it once playback stops. Screens call onLifeCycleResume and the destroy hooks. These
 * check a blacklist of activities and fragments, the player status and a per-section setting, then
 * move the player into or out of the placeholder. A pool of views tagged VISIBLE or STANDBY lets a
 * reused or new view go into the new screen while the previous one still sits in the old screen's
 * layout. A forever observer on the player state empties the pool when the status turns STOPPED.
 */
package com.obvizo.v2.core.common.music

import android.app.Activity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.obvizo.mygbcommerce.R
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.chat.detail.activities.ChatDetailActivity
import com.obvizo.v2.core.chat.search.activities.ChatNewMessageActivity
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.comments.standard.activities.CommentPostActivity
import com.obvizo.v2.core.common.music.ViewState.STANDBY
import com.obvizo.v2.core.common.music.ViewState.VISIBLE
import com.obvizo.v2.core.common.music.ui.TransversalPlayerView
import com.obvizo.v2.core.users.fragments.UserLoginFragment
import com.obvizo.v2.data.Settings

object GBTransversalPlayerManager  {


    private val PLACE_HOLDER_ID = R.id.view_transversal_player_placeholder
    /**
     * Only the first display after this flag is set true is animated. It is cleared even when no
     * placeholder is found.
     */
    private var isPlayerFirstTimeDisplayed = true
    /**
     * After each display exactly one entry is VISIBLE. The one it replaced becomes STANDBY but
     * stays attached to its old placeholder until it is picked again or cleared.
     */
    private val views = ArrayList<TransversalPlayerViewState>()

    private val blackListActivities = arrayOf(
        ChatNewMessageActivity::class.java,
        ChatDetailActivity::class.java,
        CommentListActivity::class.java,
        CommentPostActivity::class.java,
        DisqusCommentsActivity::class.java)

    private val blackListFragments = arrayOf(
        UserLoginFragment::class.java
    )

    fun setPlayerFirstTimeDisplayed(isFirstTimeDisplayed: Boolean){
        this.isPlayerFirstTimeDisplayed = isFirstTimeDisplayed
    }

    private fun onPlayerStateObserver(): Observer<PlayerState> {
       return object : Observer<PlayerState> {
           override fun onChanged(value: PlayerState) {
               // Remove the player views once playback has stopped
               if (value.status == PlayerStatus.STOPPED) {
                   clearTransversalPlayerViewStates()
               }
           }
       }
    }

    init {
        GBSoundPlayerManager.playerStateLiveData.observeForever(onPlayerStateObserver())
    }

     fun onLifeCycleResume(activity: Activity){
        if (shouldDisplayPlayerInActivity(activity)) {
            val playerPlaceHolder: ViewGroup? = getPlayerPlaceholderFromActivity(activity)

            // When no placeholder exists, the safe call also skips the addView argument, so no
            // view is taken from or added to the pool.
            if (isPlayerFirstTimeDisplayed) {
                isPlayerFirstTimeDisplayed = false
                displayPlayerPlaceholderAnimated(playerPlaceHolder)
            } else {
                displayPlayerPlaceholder(playerPlaceHolder)
            }
        }
    }

     fun onActivityLifeCycleDestroyed(activity: Activity){
        if (checkActivityIsValid(activity) && checkPlayerStatusIsValid()) {
            val placeholder: ViewGroup? = getPlayerPlaceholderFromActivity(activity)
            placeholder?.removeAllViews()
        }
    }

     fun onFragmentLifeCycleDestroyed(fragment: Fragment){
        // The fragment must still be attached to an activity here, or the !! throws.
        if (checkActivityIsValid(fragment.activity!!) && checkPlayerStatusIsValid()) {
            val placeHolder: ViewGroup? = getPlaceholderFromFragments(fragment.activity!!, PLACE_HOLDER_ID)
            placeHolder?.removeAllViews()
        }
    }

    /**
     * True means the player must be added here. When the screen or status is invalid and the
     * visible view sits in this placeholder, that view is detached and false is returned. With no
     * visible view yet, a found placeholder gives true; if no placeholder is found either, null
     * matches null and the result is false.
     */
    fun shouldDisplayPlayerInActivity( activity: Activity):Boolean {
        val ph: ViewGroup? = getPlayerPlaceholderFromActivity(activity)

        val view: TransversalPlayerView? = getTransversalPlayerVisibleView()

        return if (checkActivityIsValid(activity) && checkPlayerStatusIsValid()) {
            view?.parent !== ph
        } else{
            if (view?.parent === ph) {
                if (view != null) {
                    removePlayerPlaceholder(view)
                }
            }
            false
        }
    }

    internal fun getPlayerPlaceholderFromActivity(activity: Activity) :ViewGroup? {
         // A placeholder in the activity layout wins, and visible fragments are searched only when
         // it is absent.
         val ph: ViewGroup? = activity.findViewById(PLACE_HOLDER_ID)
        return if (ph == null) {
            getPlaceholderFromFragments(activity, PLACE_HOLDER_ID)
        } else
            ph
    }

    private fun getPlaceholderFromFragments(activity: Activity, idPlaceHolder: Int): ViewGroup? {
        var placeholder: ViewGroup? = null
        if (activity is FragmentActivity) {
            val fragments: List<Fragment> = activity.supportFragmentManager.fragments
            for (f in fragments) {
                if (f != null && f.isVisible) {
                    // Each visible fragment overwrites the result, null included, so the last
                    // visible fragment in list order decides.
                    placeholder = f.view?.findViewById(idPlaceHolder)
                }
            }
        }
        return placeholder
    }


    private fun removePlayerPlaceholder(view: TransversalPlayerView) {
        if (view.parent != null) {
            if (view.parent is ViewGroup) {
                (view.parent as ViewGroup).removeView(view)
            }
        }
    }
    private fun removePlayerPlaceholderAnimated(view: TransversalPlayerView) {
        if (view.parent != null) {
            if (view.parent is ViewGroup) {
                val vg: ViewGroup = view.parent as ViewGroup
                val animation: Animation = AnimationUtils.loadAnimation(vg.context, R.anim.swipe_out_top_to_bottom)
                // The exit animation runs on the container, while the view itself is removed at
                // once.
                vg.startAnimation(animation)
                vg.removeView(view)

            }
        }
    }

    private fun displayPlayerPlaceholder(container: ViewGroup?) {
        container?.addView(getTransversalPlayerStandbyView())
    }

    private fun displayPlayerPlaceholderAnimated(container: ViewGroup?) {
        val  animation = AnimationUtils.loadAnimation(container?.context, R.anim.swipe_in_bottom_to_top)
        container?.addView(getTransversalPlayerStandbyView())
        container?.startAnimation(animation)
    }

    private fun getTransversalPlayerVisibleView(): TransversalPlayerView? {
        for (surface in views) {
            if (surface.viewState == VISIBLE) {
              return  surface.transversalPlayerView
            }
        }
        return null
    }

    private fun getTransversalPlayerStandbyView():TransversalPlayerView{
        for (surface in views) {
            // The first STANDBY entry is reused after being pulled from its old parent, since a
            // view can have only one parent. A new view is made only when no STANDBY entry exists.
            if (surface.viewState == STANDBY) {
                removePlayerPlaceholder(surface.transversalPlayerView)

                updateTransversalPlayerViewStates(surface)

                return surface.transversalPlayerView
            }
        }
        return  generateTransversalPlayerViewState().transversalPlayerView
    }

    private fun updateTransversalPlayerViewStates(visibleSurface: TransversalPlayerViewState){

        visibleSurface.viewState = VISIBLE
        for (otherSurface in views) {
            if (otherSurface != visibleSurface) otherSurface.viewState = STANDBY
        }
    }

    private fun generateTransversalPlayerViewState():TransversalPlayerViewState{
        // The new view is created from the application context, initialised, added to the pool and
        // made VISIBLE, which marks all others STANDBY.
        val view = TransversalPlayerView(GBApplication.getAppContext())
        view.initUI()
        val  surface =  TransversalPlayerViewState(STANDBY,view)
        views.add(surface)
        updateTransversalPlayerViewStates(surface)
        return surface
    }

    fun clearTransversalPlayerViewStates(){
        for (surface in views) {
            // Only the view on screen gets the exit animation. Every view's data is reset and the
            // pool is emptied, so the next display creates a new view.
            if (surface.viewState == VISIBLE) removePlayerPlaceholderAnimated(surface.transversalPlayerView)
            else removePlayerPlaceholder(surface.transversalPlayerView)
             surface.transversalPlayerView.resetData()
        }
        views.clear()
    }

    private fun checkActivityIsValid(activity: Activity):Boolean{
        blackListActivities.forEach {
            // isInstance also matches subclasses of the listed activities.
            if (it.isInstance(activity)){
                return false
            }
        }


        if (activity is FragmentActivity) {
            val fragments: List<Fragment?> = activity.supportFragmentManager.fragments
            // Every fragment in this activity's fragment manager is checked, visible or not.
            fragments.forEach {
                if (it != null) {
                    blackListFragments.forEach { clazz ->
                        if (clazz.isInstance(it)) {
                            return false
                        }
                    }
                }
            }
        }

        return true
    }

    private fun checkPlayerStatusIsValid():Boolean{
        // With no state posted yet, a null status counts as not STOPPED, and the setting is then
        // read with a null section ID.
        return GBSoundPlayerManager.playerStateLiveData.value?.status != PlayerStatus.STOPPED &&
                Settings.getGbsettingsSectionsMiniPlayerEnabled(GBSoundPlayerManager.playerStateLiveData.value?.sectionId)
    }

}
