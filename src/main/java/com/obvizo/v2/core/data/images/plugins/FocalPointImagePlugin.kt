package com.obvizo.v2.core.data.images.plugins

import android.graphics.Matrix
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import com.obvizo.v2.core.data.images.models.GBImageData
import kotlin.math.abs
import kotlin.math.max

class FocalPointImagePlugin: AbsSynchronizedImagePlugin() {
    private val PRODUCT_FOCALPOINT_HEADER = "x-focal-point-coords"

    private var focalPoint_X = -1
    private var focalPoint_Y = -1

    override fun runPluginBeforeDisplay(): Boolean {
        val imageView = mImageLoader?.mImageView?.get()
        if (imageView == null || mImageLoader?.mGBResponse!!.httpResponse == null || mImageLoader?.mImageLiveData?.value == null) {
            finishExecution()
            return true
        }

        getFocalPointData(mImageLoader?.mImageLiveData?.value!!)

        mImageLoader?.mImageView?.get()!!.invalidate()

        mImageLoader?.mImageView?.get()!!.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (mImageLoader?.mImageView?.get()!!.measuredHeight > 0 && mImageLoader?.mImageView?.get()!!.measuredWidth > 0) {
                    // The listener removes itself first, so the matrix is set and
                    // finishExecution() called once, after the view has a nonzero measured size.
                    mImageLoader?.mImageView?.get()!!.viewTreeObserver.removeOnPreDrawListener(this)
                    // update image layout
                    setFocalPointMatrix(mImageLoader?.mImageView?.get()!!, mImageLoader?.mImageLiveData?.value!!)
                    finishExecution()
                }
                return true
            }
        })
        // Returns before the matrix is applied, so the next plugin runs only once the pre-draw
        // listener fires.
        return true
    }

    private fun getFocalPointData(data: GBImageData) {
        // Get coordinates from the header
        val coordinates = getCoordinatesFromHeader(data.mHeaders!![PRODUCT_FOCALPOINT_HEADER])

        // Split the coordinates
        val tableCoordinates = coordinates.split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // The header doesn't have the right format
        if (tableCoordinates.size != 2) {
            // -1 makes setFocalPointMatrix use CENTER_CROP instead.
            focalPoint_X = -1
            focalPoint_Y = -1
        } else {
            // Store the result
            focalPoint_X = tableCoordinates[0].toInt()
            focalPoint_Y = tableCoordinates[1].toInt()
        }
    }

    private fun getCoordinatesFromHeader(list: List<String>?): String {
        // A missing or empty header list yields "", which splits to no parts, so both coordinates
        // stay -1.
        return list?.takeIf { it.isNotEmpty() }?.let {
            list[0]
        } ?: ""
    }

    /**
     * Set scale type & translations
     */
    private fun setFocalPointMatrix(imageView: ImageView, data: GBImageData) {

        // The coordinates is not set : center the image thanks to scaleType
        if (focalPoint_X == -1 || focalPoint_Y == -1) {
            imageView.scaleType = ScaleType.CENTER_CROP
        } else {

            // Get original image size
            val imageWidth = data.mImageWidth
            val imageHeight = data.mImageHeight

            // Get the focal point coefficient between it and image size
            val focalPointCoefX = focalPoint_X.toFloat() / imageWidth
            val focalPointCoefY = focalPoint_Y.toFloat() / imageHeight

            // Current ratio between image size ant imageView's one
            val ratioWidth = imageView.width / imageWidth.toFloat()
            val ratioHeight = imageView.height / imageHeight.toFloat()

            // The final ratio : keep the ratio that fills the whole view
            var finalRatio = max(ratioWidth, ratioHeight)

            // Get the image displayed view size
            var imageDisplayedViewFullWidth = finalRatio * imageWidth
            var imageDisplayedViewFullHeight = finalRatio * imageHeight

            // Apply the coef from original image onto it
            var translationX = (imageView.width - imageDisplayedViewFullWidth) * focalPointCoefX
            var translationY = (imageView.height - imageDisplayedViewFullHeight) * focalPointCoefY

            // case of a small image, enlarged, centered.
            if (finalRatio > 1.0f && ratioWidth == finalRatio) {
                // The image is enlarged to the view's width, so the focal row is placed at the
                // view's vertical centre.
                translationY = imageView.height / 2 - imageDisplayedViewFullHeight * focalPointCoefY
            }

            // Keeps the image's bottom edge from rising into the view; a positive shift would show
            // a gap above the image.
            if (translationY > 0) {
                translationY = 0f
            } else if (abs(translationY) + imageView.height > imageDisplayedViewFullHeight) {
                translationY = imageView.height - imageDisplayedViewFullHeight
            }
            if (abs(translationX) + imageView.width > imageDisplayedViewFullWidth) {
                translationX = imageView.width - imageDisplayedViewFullWidth
            }

            // Set the scale type
            imageView.scaleType = ScaleType.MATRIX
            val matrix = Matrix()

            // Scale for crop center
            matrix.setScale(finalRatio, finalRatio)

            // Translate any ways
            matrix.postTranslate(translationX, translationY)
            imageView.imageMatrix = matrix
        }
    }
}
