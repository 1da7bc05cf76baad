/*
 * Builds one row of a classic collection list. Each constructor inflates the same cell layout into
 * the view itself, attached as its child, and caches four children. initUI then styles those
 * children from a UIParams, which the caller fills before the call.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.RoundedImageView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.SettingsConstants

class CollectionListClassicView : RelativeLayout {

    /**
     * Every constructor resolves these references with the same lookups, so a layout id change
     * must be repeated in all three.
     */
    lateinit var viewContainer: GBLinearLayout
    lateinit var imageView: RoundedImageView
    lateinit var titleTextView: GBTextView
    lateinit var separatorView: View

    constructor(context: Context?): super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_classic_cell, this, true)

        viewContainer = findViewById(R.id.view_container)
        imageView = findViewById(R.id.view_image)
        titleTextView = findViewById(R.id.view_title)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_classic_cell, this, true)

        viewContainer = findViewById(R.id.view_container)
        imageView = findViewById(R.id.view_image)
        titleTextView = findViewById(R.id.view_title)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_collection_list_classic_cell, this, true)

        viewContainer = findViewById(R.id.view_container)
        imageView = findViewById(R.id.view_image)
        titleTextView = findViewById(R.id.view_title)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    /**
     * initUI reads these style settings. titleFont is lateinit and must be assigned before initUI,
     * or reading it throws UninitializedPropertyAccessException.
     */
    class UIParams: BaseUIParameters() {
        lateinit var titleFont: GBSettingsFont
        /**
         * The setter is private, so outside code cannot change this value. It stays 0, a fully
         * transparent ARGB value, when initUI applies it as the row background.
         */
        var listBackgroundColor: Int = 0
            private set

        var separatorColor: Int = Color.WHITE
        var thumbFormat: SettingsConstants.ThumbFormat = SettingsConstants.ThumbFormat.SQUARE
        var mIsRtl = false
    }

    fun initUI(uiParams: UIParams) {
        // RTL is applied to the container only; the root RelativeLayout gets just the background
        // color.
        viewContainer.setIsRtl(uiParams.mIsRtl)
        setBackgroundColor(uiParams.listBackgroundColor)

        titleTextView.setGBSettingsFont(uiParams.titleFont)
        separatorView.setBackgroundColor(uiParams.separatorColor)

        // CIRCLE passes radius 1f. SQUARE and every other format fall back to 0f, so an unexpected
        // format renders square.
        when(uiParams.thumbFormat) {
            SettingsConstants.ThumbFormat.CIRCLE ->  imageView.setImageRadius(1f)
            SettingsConstants.ThumbFormat.SQUARE ->  imageView.setImageRadius(0f)
            else ->  imageView.setImageRadius(0f)
        }
    }
}
