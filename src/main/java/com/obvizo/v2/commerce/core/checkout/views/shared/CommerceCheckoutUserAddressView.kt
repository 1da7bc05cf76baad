/*
 * Shows an address card in checkout with a header, the formatted address and a modify button.
 * initUI must run first: it stores the section id, applies right-to-left layout, the section's
 * fonts and the button style, and hooks the button to the listener. updateContent is called
 * afterwards whenever the address changes. It fills the text from the address or shows a
 * no-address message, and it relies on the stored section id. The listener receives a flag telling
 * whether the card is for shipping.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.AddressFormatter
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserAddressView : RelativeLayout {

    /**
     * lateinit and set only by initUI. updateContent reads it, so calling updateContent before
     * initUI throws UninitializedPropertyAccessException.
     */
    lateinit var mSectionId: String
    /**
     * Nullable, so a click with no listener set does nothing.
     */
    private var onModifyClickListener: OnModifyClickListener? = null
    /**
     * Defaults to true and is changed by setShipping and initUI.
     */
    private var isShipping: Boolean = true

    lateinit var headerTitleTextView: GBTextView
    lateinit var infosTextView: GBTextView
    lateinit var modityButton: GBButtonIcon
    lateinit var headerContainer: RelativeLayout
    lateinit var infosContainer: GBLinearLayout

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        headerContainer = findViewById(R.id.view_header_container)
        headerTitleTextView = findViewById(R.id.view_tv_header_title)
        modityButton = findViewById(R.id.view_btn_modify)
        infosTextView = findViewById(R.id.view_tv_infos)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        headerContainer = findViewById(R.id.view_header_container)
        headerTitleTextView = findViewById(R.id.view_tv_header_title)
        modityButton = findViewById(R.id.view_btn_modify)
        infosTextView = findViewById(R.id.view_tv_infos)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        headerContainer = findViewById(R.id.view_header_container)
        headerTitleTextView = findViewById(R.id.view_tv_header_title)
        modityButton = findViewById(R.id.view_btn_modify)
        infosTextView = findViewById(R.id.view_tv_infos)
    }

    fun setShipping(isShipping: Boolean) {
        this.isShipping = isShipping
    }

    fun getOnModifyClickListener() : OnModifyClickListener?{
        return onModifyClickListener
    }

    fun setOnModifyClickListener(listener: OnModifyClickListener?) {
        onModifyClickListener = listener
    }

    fun initUI(sectionId: String, title : String, isShipping: Boolean) {
        this.mSectionId = sectionId
        this.isShipping = isShipping

        infosContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId))

        val designType = DesignType.COMMERCE_BAG
        headerTitleTextView.setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, designType)
        )
        headerTitleTextView.text = title
        modityButton.styleButtonWithLevel(
            2,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(sectionId, designType)
        )
        modityButton.setText(Languages.getModify())
        infosTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType))

        // The lambda reads the isShipping parameter of this initUI call, not the field, so a later
        // setShipping does not change what the listener receives. The listener itself is read at
        // click time, so it can be set before or after initUI.
        modityButton.setOnClickListener {
            onModifyClickListener?.onClickListener(isShipping)
        }
    }

    /**
     * Both branches restyle the button with the same level-2 settings, and only the text differs.
     * A non-null address shows its formatted text with the modify label, while null shows the
     * no-address message and a new-address label.
     */
    fun updateContent(address: GBCustomerAddress?) {
        if (address != null) {
            modityButton.styleButtonWithLevel(
                2,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignType.COMMERCE_BAG)
            )

            infosTextView.text = AddressFormatter.getFormattedAddress(address)

            modityButton.setText(Languages.getModify())
        } else {
            modityButton.styleButtonWithLevel(
                2,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignType.COMMERCE_BAG)
            )

            infosTextView.text = Languages.getShopProfileNoAddress()
            modityButton.setText(Languages.getProfileNewAddress())
        }
    }

    /**
     * Called when the modify button is clicked, with true for the shipping card and false
     * otherwise.
     */
    interface OnModifyClickListener {
        fun onClickListener(isShipping: Boolean)
    }

}
