/*
 * Binds one GBArticle into a full-screen immersive list cell. A cell is created and initialised
 * once from section-wide UI parameters built by getUIParameters. After that, refreshCell runs on
 * every bind and fills the background image, title, top and bottom info lines built from section
 * templates, author block and toolbar. Each optional view gets its visibility set on every branch,
 * so a recycled cell never keeps a previous article's state. Toolbar taps are routed by item type
 * to sharing, to Disqus or the standard comment list, or to the favorite store in DataManager.
 */
package com.obvizo.v2.core.articles.list.indicators

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.articles.list.views.ArticleListImmersiveCell
import com.obvizo.v2.core.articles.list.views.ArticleListImmersiveCell.ArticleListImmersiveCellUIParameters
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.ui.TextLinesLimiterHandler
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.images.v2.GBImageLoaderV2
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings

/**
 * Typed by the cell view, the GBArticle it shows and the per-section UI parameters shared by its
 * cells.
 */
class ArticleListImmersiveIndicator(item: GBArticle) : GBRecyclerViewIndicator<ArticleListImmersiveCell, GBArticle, ArticleListImmersiveCellUIParameters>(item) {

    override fun getViewCell(context: Context, parent: ViewGroup): ArticleListImmersiveCell {
        return ArticleListImmersiveCell(context)
    }

    /**
     * Runs once per created cell with the section's parameters; per-article content is left to
     * refreshCell.
     */
    override fun initCell(viewHolder: GBRecyclerViewHolder<ArticleListImmersiveCell>, cellUIParameters: ArticleListImmersiveCellUIParameters) {
        viewHolder.getView().initUI(cellUIParameters)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<ArticleListImmersiveCell>, recyclerAdapter: GBBaseRecyclerAdapter<*>, cellUIParameters: ArticleListImmersiveCellUIParameters, position: Int, itemsListSize: Int) {

        //Articles Images
        val cellView = viewHolder.getView()
        // Loads the density-matched extra-large thumbnail into the background image with the
        // section's default bitmap, no resizing and caching enabled.
        GBImageLoaderV2.init().apply {
            url(getObjectData().getXXLargeThumbnailByDensity())
            displayInto(cellView.getMBackgroundImage())
            defaultBitmap(cellUIParameters.mDefaultBitmap)
            noResize()
            useCache()
            loadImageV2()
        }


        //ArticleTitle
        if (Utils.isStringNonNull(getObjectData().getTitle())) {
            cellView.getMItemTitleView().visibility = View.VISIBLE
            // Articles available for subscription pass the section's title font size to
            // configureItem; other articles use the one-argument form.
            if (getObjectData().isAvailableForSubscription) {
                cellView.getMItemTitleView().configureItem(cellUIParameters.mTitleFont.size, getObjectData().getTitle())
            } else {
                cellView.getMItemTitleView().configureItem(getObjectData().getTitle())
            }
        } else {
            cellView.getMItemTitleView().visibility = View.GONE
        }

        //BottomInfos
        val bottomText = Settings.getGbsettingsSectionsImmersiveinfosBottomtemplate(cellUIParameters.mSectionId)
        // Shown only when the section enables bottom infos and has a valid template. The
        // template's tags are replaced with this article's values, and a result that is no longer
        // valid hides the line as well.
        if (cellUIParameters.getMShowInfosBottom() && Utils.isStringValid(bottomText)) {
            val newBottomText = getObjectData().replaceTagsInString(bottomText)
            if (Utils.isStringValid(newBottomText)) {
                cellView.getMSubtitleView().visibility = View.VISIBLE
                cellView.getMSubtitleView().text = newBottomText
            } else {
                cellView.getMSubtitleView().visibility = View.GONE
            }
        } else {
            cellView.getMSubtitleView().visibility = View.GONE
        }

        //TopInfos
        val topText = Settings.getGbsettingsSectionsImmersiveinfosToptemplate(cellUIParameters.mSectionId)
        // Same rules as the bottom line, using the top template and the top-infos flag.
        if (cellUIParameters.getMShowInfosTop() && Utils.isStringValid(topText)) {
            val newBottomText = getObjectData().replaceTagsInString(topText)
            if (Utils.isStringValid(newBottomText)) {
                cellView.getMTopInfoTextView().visibility = View.VISIBLE
                cellView.getMTopInfoTextView().text = newBottomText
            } else {
                cellView.getMTopInfoTextView().visibility = View.GONE
            }
        } else {
            cellView.getMTopInfoTextView().visibility = View.GONE
        }


        if (cellUIParameters.getMShowAuthor()) {
            cellView.getMAuthorContainer().visibility = View.VISIBLE
            // The avatar is set only when enabled, while the author name is always filled whenever
            // the author block is shown.
            if (cellUIParameters.getMAuthorAvatarEnabled()) {
                cellView.getMAuthorAvatar().setAvatarUI(getObjectData().getAuthorAvatarUrl(), getObjectData().getAuthor())
            }
            cellView.getMAuthorNameView().text = getObjectData().getAuthor()
        } else {
            cellView.getMAuthorContainer().visibility = View.GONE
        }


        // The title rule is always added; the subtitle, top info and author rules are added only
        // when the section shows those parts.
        TextLinesLimiterHandler.TextLinesLimiterBuilder().apply {
            setObservedView(cellView)

            addRule(cellView.getMItemTitleView().titleView, 0, 4)
            setMaxLines(7)

            if (cellUIParameters.getMShowInfosBottom()) {
                addRule(cellView.getMSubtitleView(), 1, 2)
            }

            if (cellUIParameters.getMShowInfosTop()) {
                addRule(cellView.getMTopInfoTextView(), 2, 1)
            }

            if (cellUIParameters.getMShowAuthor()) {
                addRule(cellView.getMAuthorNameView(), 3, 1)
            }
        }

        // The toolbar is configured only when enabled. Its click callback resolves the cell's
        // context at tap time and acts on the tapped item's type; other types do nothing.
        if (cellUIParameters.getMShowToolbar()) {
            cellView.getMIconContainer().initUI(cellUIParameters.mSectionId, cellUIParameters.getMIconColor().toInt(), cellUIParameters.getMSelectedIconColor().toInt()) { item ->
                val activity = viewHolder.getView().context

                when (item.getType()) {
                    // Sharing and comments need an Activity context; if the cell's context is not
                    // one, the tap does nothing.
                    CommonToolbarItem.ItemType.SHARE -> if (activity is Activity) {
                        IntentUtils.share(activity, getObjectData().getTitle(), getObjectData().getUrl(), getObjectData().getId(), cellUIParameters.mSectionId)
                    }
                    CommonToolbarItem.ItemType.COMMENT -> if (activity is Activity) {
                        if (Settings.getGbsettingsSectionsDisqusenabled(cellUIParameters.mSectionId)) {
                            // Falls back to the article url when the Disqus url is not valid.
                            val disqusUrl = if (Utils.isStringValid(getObjectData().getDisqusUrl())) getObjectData().getDisqusUrl() else getObjectData().getUrl()
                            DisqusCommentsActivity.startActivity(activity,
                                    cellUIParameters.mSectionId,
                                    Settings.getGbsettingsSectionsDisqusshortname(cellUIParameters.mSectionId),
                                    disqusUrl,
                                    getObjectData().getTitle(),
                                    getObjectData().getDisqusIdentifier())
                        } else {
                            // Without Disqus, the standard comment list is opened with the
                            // article's comments and post urls.
                            CommentListActivity.startActivity(activity, cellUIParameters.mSectionId,
                                    getObjectData().getCommentsUrl(),
                                    getObjectData().getCommentsPostUrl(),
                                    getObjectData().getId(),
                                    getObjectData().getTitle())
                        }
                    }
                    CommonToolbarItem.ItemType.FAVORITE -> {

                        // Get the current favorite state of the item and toggle it
                        if (item.isSelected()) {
                            // A selected item means the article is already a favorite, so it is
                            // removed; no stat is tracked on removal.
                            DataManager.instance().deleteFavorite(getObjectData())
                        } else {
                            // Adding also records a favorite stat with the article's thumbnail.
                            DataManager.instance().addFavorite(getObjectData(), cellUIParameters.mSectionId)
                            StatsManager.getInstance().trackItemFavorite(getObjectData(), cellUIParameters.mSectionId, getObjectData().getThumbnail())
                        }
                        // The state is read back from DataManager rather than inverted, so the
                        // icon matches what was actually stored.
                        item.setSelected(DataManager.instance().isFavorite(getObjectData()))
                    }
                }
            }
            // Sets the favorite icon from the stored state on every bind, so recycled cells show
            // the current article's state.
            cellView.getMIconContainer().setFavoriteSelected(DataManager.instance().isFavorite(getObjectData()))
            // Comment button only on full-version articles with comments enabled and a comments url
            cellView.getMIconContainer().showCommentButton(getObjectData().isFullVersion() && getObjectData().isCommentsEnabled() && Utils.isStringValid(getObjectData().getCommentsUrl()),
                    getObjectData().getNbComments())
        }

    }

    /**
     * Builds fresh UI parameters for the section on each call.
     */
    override fun getUIParameters(sectionId: String): ArticleListImmersiveCellUIParameters {
        return ArticleListImmersiveCell.ArticleListImmersiveCellUIParameters().generateParameters(sectionId)
    }

}
