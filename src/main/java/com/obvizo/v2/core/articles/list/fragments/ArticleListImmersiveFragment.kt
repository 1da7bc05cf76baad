/*
 * Shows a section's articles as a full-screen list in which a PagerSnapHelper snaps each scroll to
 * a single item, and preloads the large thumbnails of every newly retrieved page. Tapping an item
 * opens the article detail with request code 555. When that detail finishes with a result code
 * other than OK or CANCELED, the code is read as the position to return to: the list scrolls there
 * and re-runs the load-more check. Loading and paging come from AbsAutomaticLoadMoreListFragment.
 */
package com.obvizo.v2.core.articles.list.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.PagerSnapHelper

import com.obvizo.mygbcommerce.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.articles.list.adapters.ArticleListImmersiveRecyclerAdapter
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.fragments.AbsAutomaticLoadMoreListFragment
import com.obvizo.v2.core.common.handlers.GBRecyclerViewImagePreloadingHandler
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.data.content.IDataManager
import com.obvizo.v2.core.data.models.content.GBArticle

class ArticleListImmersiveFragment : AbsAutomaticLoadMoreListFragment() {

    /**
     * Created in onCreateView and dereferenced with !! in itemsRetrieved, so items must not arrive
     * before the view exists.
     */
    private var preloadingHandler: GBRecyclerViewImagePreloadingHandler<GBArticle>? = null

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The preloading handler and snap helper below use recyclerView, so they are set up only
        // after the parent has built the view.
        val view = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup

        // Preloads the large thumbnails of the articles around the visible one
        preloadingHandler = object : GBRecyclerViewImagePreloadingHandler<GBArticle>(recyclerView) {
            override fun getItemImageUrl(item: GBArticle): String {
                return item.getXXLargeThumbnailByDensity()
            }
        }

        // Center the items
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        // All four margins are zero so cells fill the screen; the last flag is true only when the
        // section's navbar is not transparent.
        setTemplateMargins(0, 0, 0, 0, !NavbarUtils.isNavbarTransparent(getSectionId()))
        return view
    }

    override fun processOnCellClick(view: View?, indicator: GBRecyclerViewIndicator<*, *, *>?, position: Int) {

        // Article List Fullscreen open Article Feed Fullscreen
        val indexClickedItem = getmItemsList().indexOf(indicator!!.getObjectData())
        val intent = NavigationAndDetailsFactory.createArticleDetailIntent(mSectionId, getmItemsList(), indexClickedItem, context, getSubsectionIndex())
        intent.putExtra("pageNumberReturn", true)
        startActivityForResult(intent, 555)
        activity?.overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation)
    }

    override fun generateAdapter(context: Context, sectionId: String): GBBaseRecyclerAdapter<*> {
        return ArticleListImmersiveRecyclerAdapter(context, sectionId)
    }

    override fun recyclerViewScrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Position 0 cannot arrive as a plain result code because it equals RESULT_CANCELED, so
        // the first item comes back as RESULT_FIRST_POSITION and is mapped to 0. Example: a result
        // code of 12 scrolls to item 12 and runs the load-more check from there.
        if (requestCode == 555 && resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
            // The detail returns the position to scroll to, -555 when it has no pagination
            val position = if (resultCode == DetailSwipeActivity.RESULT_FIRST_POSITION) 0 else resultCode
            recyclerView.scrollToPosition(position)
            triggerAutomaticLoadMore(position, false)
        }

    }

    override fun itemsRetrieved(itemsContainer: IDataManager.ItemsContainer) {
        // Each item is cast to GBArticle; any other type throws ClassCastException.
        val imagesToPreload = arrayListOf<String>()
        itemsContainer.items.forEach {
            imagesToPreload.add((it as GBArticle).getXXLargeThumbnailByDensity())
        }

        // Preloading starts before the items are handed to the parent.
        preloadingHandler!!.preloadInitialImages(imagesToPreload)

        super.itemsRetrieved(itemsContainer)
    }

    companion object {

        fun newInstance(pSectionId: String, subsectionIndex: Int): ArticleListImmersiveFragment {
            val frag = ArticleListImmersiveFragment()
            frag.createBundle(pSectionId, subsectionIndex)
            return frag
        }
    }

}
