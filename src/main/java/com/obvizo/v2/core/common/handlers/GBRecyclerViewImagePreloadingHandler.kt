/*
 * Warms the image loader's cache for list items a fixed number of positions past what is on
 * screen. Callers preload the first preloadSize URLs once with preloadInitialImages. After that, a
 * scroll listener fetches one more image each time a downward scroll comes to rest. Subclasses
 * supply getItemImageUrl to turn an adapter item into a URL. preloadedImageList keeps every URL
 * already requested, so none is requested twice.
 */
package com.obvizo.v2.core.common.handlers

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.core.data.images.v2.GBImageLoaderV2

/**
 * Preloads item images ahead of the visible position while scrolling down.
 */
abstract class GBRecyclerViewImagePreloadingHandler<T>(private val recyclerView: GBRecyclerView,private var preloadSize: Int = 5) {

    val preloadedImageList = ArrayList<String>()

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){

            // Holds only the dy of the latest onScrolled call, so the direction of the final
            // movement decides whether to preload.
            private var lastScrolledY: Int = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                lastScrolledY = dy
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastScrolledY > 0)
                preloadNextImage()
            }
        })
    }

    /**
     * Should be called for initial images preloading
     * according to preloadSize
     */
    fun preloadInitialImages(images: List<String>) {
        // With 3 images and preloadSize 5 all 3 are taken; with 8 images only the first 5.
        val preloadSubListTo = if (images.size <= preloadSize) images.size else preloadSize
        val preloadInitialImageList = images.subList(0, preloadSubListTo)
        preloadInitialImageList.forEach {
            if (!preloadedImageList.contains(it)) {
                GBImageLoaderV2.init().preloadImage(it)
                preloadedImageList.add(it)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun preloadNextImage() {
        // Example: last visible position 10 and preloadSize 5 give a target index of 9 + 5 = 14,
        // which is loaded only when the adapter has more than 14 items. A null layout manager
        // skips preloading.
        val lastVisibleItemPosition =
            (recyclerView.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition()?.minus(1)
        val recyclerAdapter = (recyclerView.adapter as GBBaseRecyclerAdapter<T>)
        lastVisibleItemPosition?.let {
            if (recyclerAdapter.itemCount > it + preloadSize) {
                // Item lookup may fail (e.g. index out of bounds); failures are ignored
                try {
                    val nextSectionImageUrl = getItemImageUrl(
                        recyclerAdapter.getGBRecycleViewIndicator(
                            it + preloadSize
                        ).getObjectData()
                    )
                    if (!preloadedImageList.contains(nextSectionImageUrl)) {
                        GBImageLoaderV2.init().preloadImage(nextSectionImageUrl)
                        preloadedImageList.add(nextSectionImageUrl)
                    }
                } catch (e: Exception) {

                }
            }

        }
    }

    abstract fun getItemImageUrl(item: T): String
}
