package com.obvizo.v2.core.data.images.plugins

import android.animation.ObjectAnimator

/**
 * Fades the image in once it is shown: its drawable goes from transparent to opaque, so the
 * view's own alpha (an effect of its cell) is kept.
 */
class FadeDisplayImagePlugin : AbsSynchronizedImagePlugin() {

    override fun runPluginAfterDisplay() {
        mImageLoader?.mImageView?.get()?.drawable?.let { drawable ->
            ObjectAnimator.ofInt(drawable, "alpha", 0, 255).setDuration(FADE_DURATION_MS).start()
        }
        finishExecution()
    }

    private companion object {
        const val FADE_DURATION_MS = 300L
    }
}
