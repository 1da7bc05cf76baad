/*
 * Feeds a one-column linear recycler list with articles, each wrapped in its own
 * ArticleListImmersiveIndicator.
 */
package com.obvizo.v2.core.articles.list.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.core.articles.list.indicators.ArticleListImmersiveIndicator
import com.obvizo.v2.core.data.models.content.GBArticle

/**
 * One full-screen row per article, in the order of the list.
 */
class ArticleListImmersiveRecyclerAdapter(context: Context, sectionId: String) : GBBaseRecyclerAdapter<GBArticle>(context, sectionId) {

    override fun addListData(listData: List<GBArticle>?, clear: Boolean) {
        // A null list is handed on as an empty list with the same clear flag, so a call with clear
        // set still reaches addGBListIndicators.
        addGBListIndicators(listData?.map { ArticleListImmersiveIndicator(it) } ?: emptyList(), clear)
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }
}
