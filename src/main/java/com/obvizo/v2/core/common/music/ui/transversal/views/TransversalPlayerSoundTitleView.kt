/*
 * A RelativeLayout that inflates the transversal_player_music_view layout into itself and keeps a
 * reference to its tv_transversal_title text view, plus a nested parameters class built on the
 * common list-cell parameters.
 */
package com.obvizo.v2.core.common.music.ui.transversal.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.obvizo.mygbcommerce.R
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.views.GBTextView

class TransversalPlayerSoundTitleView : RelativeLayout {

    /**
     * Set in every constructor right after inflation, so it is assigned before any caller can
     * reach it.
     */
    val titleView:GBTextView

    constructor(context: Context?) : super(context) {
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is why the findViewById call below can find the title.
        LayoutInflater.from(getContext()).inflate(R.layout.transversal_player_music_view, this, true)
        titleView = findViewById(R.id.tv_transversal_title)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.transversal_player_music_view, this, true)
        titleView = findViewById(R.id.tv_transversal_title)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.transversal_player_music_view, this, true)
        titleView = findViewById(R.id.tv_transversal_title)
    }



    class TransversalPlayerMusicViewUIParams: CommonListCellBaseUIParameters() {
        /**
         * Runs the base setup for the section, then returns this same instance typed as the
         * subclass so callers keep the specific type.
         */
        override fun generateParameters(sectionId: String?): TransversalPlayerMusicViewUIParams {
            super.generateParameters(sectionId)
            return this
        }
    }

        fun initUI(uiParams: TransversalPlayerMusicViewUIParams) {
        }
    }
