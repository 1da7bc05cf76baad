/*
 * Builds a card-entry form from four inflated fields (card number, owner name, expiry date, CVC)
 * and keeps the detected card brand in step with the CVC rules and the brand icon. The number
 * field reports brand changes, and updateBrand turns each one into a stored brand, a CVC length
 * filter and hint, and a redrawn icon. The view registers itself as a text watcher on all four
 * fields, so every edit validates the whole form and hands the listener a GBCard or null. The
 * layout direction, read once during setup, decides which side indicator shows the brand and which
 * is the scan button.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.mygbcommerce.GBCommerceModule.R;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.common.views.GBListeningEditText;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.commerce.models.GBCard;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class GBCardInputView extends LinearLayout implements TextWatcher {

    private GBCardNumberEditText mCardNumberEditText;
    private GBExpiryDateEditText mExpiryDateEditText;
    private GBListeningEditText mCvcEditText;
    private GBMatEditText mOwnerNameEditText;

    /**
     * Set only in initView. When true, the left indicator is the scan button and the right one
     * shows the brand; otherwise the two swap roles.
     */
    private boolean mIsRtl;
    /**
     * Starts as the number field's normal colour. It tints the scan icon and the "Unknown" brand
     * icon, and setTintColor replaces it.
     */
    private int mTintColorInt;
    /**
     * isEnabled and setEnabled only read and write this flag. The child fields' own enabled state
     * is left unchanged.
     */
    private boolean mIsEnabled;
    /**
     * Holds the brand string exactly as the number field reports it. It is compared literally with
     * "American Express" to choose the CVC length, and "Unknown" means no brand was detected.
     */
    private String mCardBrand;
    /**
     * May be null. In that case afterTextChanged does nothing, and no validation runs on edits.
     */
    private OnCardInputListener mOnCardInputListener;

    /**
     * Each constructor hands off to initView, which does all the setup.
     */
    public GBCardInputView(Context context) {
        super(context);
        initView(null);
    }

    public GBCardInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public GBCardInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Computes four independent checks and returns their conjunction. Only the number and expiry
     * fields get an error state. It is switched on here and switched off only by the completion
     * listeners set in initView.
     */
    public boolean validateAllFields() {
        boolean isCardValid =StripeUtils.INSTANCE.isValidCardNumber(mCardNumberEditText.getCardNumber());
        int[] validDateFields = mExpiryDateEditText.getValidDateFields();
        // A null field array means the expiry text did not yield a month and year, so isDateValid
        // is not consulted.
        boolean isDateValid = validDateFields != null && mExpiryDateEditText.isDateValid();
        boolean isCvcValid = isCvcLengthValid();
        boolean isName = Utils.isStringValid(mOwnerNameEditText.getText());

        // The error is raised only when the field is invalid, reports itself filled, and is not
        // already showing an error.
        if(!mCardNumberEditText.getErrorEnabled() && !isCardValid && mCardNumberEditText.isFieldFilled())
            mCardNumberEditText.setErrorEnabled(true);

        if(!mExpiryDateEditText.getErrorEnabled() && !isDateValid && mExpiryDateEditText.isFieldFilled())
            mExpiryDateEditText.setErrorEnabled(true);

        return isCardValid && isDateValid && isCvcValid && isName;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining window focus reapplies the stored brand, which resets the CVC filter and hint
        // and redraws the icon.
        if(hasWindowFocus)
        {
            updateBrand(mCardBrand);
        }
    }

    /**
     * Focuses the number field at once, then forces the soft keyboard 500 ms later.
     * getSystemService can return null, so the delayed step checks for it.
     */
    public void askFocus() {
        mCardNumberEditText.askFocus();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null)
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 500);

    }

    /**
     * addTextChangedListener adds to the existing watchers, so calling these setters twice
     * registers the same watcher twice.
     */
    public void setCardNumberTextWatcher(TextWatcher textWatcher) {
        mCardNumberEditText.getEditText().addTextChangedListener(textWatcher);
    }

    public void setExpiryDateTextWatcher(TextWatcher textWatcher) {
        mExpiryDateEditText.getEditText().addTextChangedListener(textWatcher);

    }

    public void setCvcNumberTextWatcher(TextWatcher textWatcher) {
        mCvcEditText.getEditText().addTextChangedListener(textWatcher);

    }

    public void setOwnerNameTextWatcher(TextWatcher textWatcher) {
        mOwnerNameEditText.getEditText().addTextChangedListener(textWatcher);
    }

    /**
     * initView passes this view here, which is how afterTextChanged hears edits in every field.
     */
    public void setTextWatcherOnAllFields(TextWatcher textWatcher) {
        setCardNumberTextWatcher(textWatcher);
        setExpiryDateTextWatcher(textWatcher);
        setCvcNumberTextWatcher(textWatcher);
        setOwnerNameTextWatcher(textWatcher);
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    /**
     * Example: with brand "American Express", "1234" passes and "123" passes through the 3-digit
     * branch. With "Visa", only "123" passes. Surrounding spaces are trimmed before counting.
     */
    private boolean isCvcLengthValid() {
        String currentText = mCvcEditText.getText().trim();
        int cvcLength = currentText.length();
        boolean isAmericanExpress = TextUtils.equals("American Express", mCardBrand);
        // American Express accepts a 4-digit CVC; any brand accepts 3 digits.
        if (isAmericanExpress && cvcLength == 4) {
            return true;
        } else {
            return cvcLength == 3;
        }
    }

    /**
     * Order matters here. The layout must be inflated before findViewById, and mIsRtl must be read
     * before choosing indicators. mTintColorInt must be set before updateBrand("Unknown"), because
     * the unknown icon is tinted with it.
     */
    private void initView(AttributeSet attrs) {

        setOrientation(LinearLayout.VERTICAL);

        inflate(getContext(), R.layout.view_card_input, this);

        mIsRtl = Settings.getGbsettingsIsrtl();

        mCardNumberEditText = (GBCardNumberEditText) findViewById(R.id.card_number);
        mExpiryDateEditText = (GBExpiryDateEditText) findViewById(R.id.card_exp_date);
        mCvcEditText = (GBListeningEditText) findViewById(R.id.card_cvc);
        mOwnerNameEditText = (GBMatEditText) findViewById(R.id.card_owner_name);

        mCardNumberEditText.setRTL(mIsRtl);
        mExpiryDateEditText.setRTL(mIsRtl);
        mCvcEditText.setRTL(mIsRtl);
        mOwnerNameEditText.setRTL(mIsRtl);

        mTintColorInt = mCardNumberEditText.getNormalColor().toInt();
        if(mIsRtl)
        {
            mCardNumberEditText.getLeftIndicator().getImageView().setColorFilter(mTintColorInt, PorterDuff.Mode.SRC_IN);
            // The scan indicator is shown only when card.io reports that it can read cards with
            // the camera. Otherwise it is GONE.
            mCardNumberEditText.getLeftIndicator().setVisibility(CardIOActivity.canReadCardWithCamera() ? View.VISIBLE : View.GONE);
        }

        else {
            mCardNumberEditText.getRightIndicator().getImageView().setColorFilter(mTintColorInt, PorterDuff.Mode.SRC_IN);
            mCardNumberEditText.getRightIndicator().setVisibility(CardIOActivity.canReadCardWithCamera() ? View.VISIBLE : View.GONE);
        }

        mOwnerNameEditText.getEditText().setSingleLine(true);
        mCvcEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mCvcEditText.getEditText().setSingleLine(true);
        mCardBrand = "Unknown";

        setupNextFocus();
        setTextWatcherOnAllFields(this);

        // This is the only path by which brand changes from the number field reach updateBrand.
        mCardNumberEditText.setCardBrandChangeListener(new GBCardNumberEditText.CardBrandChangeListener() {
            @Override
            public void onCardBrandChanged(String brand) {
                updateBrand(brand);
            }
        });

        // A completed number clears its error and moves focus to the owner name, the next field in
        // the form order.
        mCardNumberEditText.setCardNumberCompleteListener(new GBCardNumberEditText.CardNumberCompleteListener() {
            @Override
            public void onCardNumberComplete() {
                mCardNumberEditText.setErrorEnabled(false);
                mOwnerNameEditText.askFocus();
            }
        });

        // A completed expiry date clears its error and moves focus to the CVC field.
        mExpiryDateEditText.setExpiryDateEditListener(new GBExpiryDateEditText.ExpiryDateEditListener() {
            @Override
            public void onExpiryDateComplete() {
                mExpiryDateEditText.setErrorEnabled(false);
                mCvcEditText.askFocus();
            }
        });

        // When the CVC reaches the brand's maximum length, the current brand is reapplied, which
        // resets the CVC filter, hint and icon.
        mCvcEditText.setAfterTextChangedListener(new GBListeningEditText.AfterTextChangedListener() {
            @Override
            public void onTextChanged(String input) {
                StripeUtils st = StripeUtils.INSTANCE;
                if(st.isCvcMaximalLength(mCardBrand, input)) {
                    updateBrand(mCardBrand);
                }
            }
        });

        mCardNumberEditText.updateLengthFilter();
        // This applies the 3-digit CVC filter and the tinted unknown icon before any input
        // arrives.
        updateBrand("Unknown");
        setEnabled(true);

        mCardNumberEditText.setHint(Languages.getShopCardNumber());
        mExpiryDateEditText.setHint(Languages.getShopCardExpiry());
        // The CVC hint set here is overwritten with "CVV" whenever the brand becomes American
        // Express.
        mCvcEditText.setHint(Languages.getShopCardCVC());
        mOwnerNameEditText.setHint(Languages.getShopCardOwnerName());

    }

    /**
     * Sets the keyboard order as number, then owner name, expiry and CVC, with DONE on the last
     * field. The focus targets are the ids of the wrapper views returned by getId.
     */
    private void setupNextFocus() {
        mCardNumberEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mOwnerNameEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mExpiryDateEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mCvcEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        mCardNumberEditText.getEditText().setNextFocusDownId(mOwnerNameEditText.getId());
        mCardNumberEditText.getEditText().setNextFocusForwardId(mOwnerNameEditText.getId());

        mOwnerNameEditText.getEditText().setNextFocusDownId(mExpiryDateEditText.getId());
        mOwnerNameEditText.getEditText().setNextFocusForwardId(mExpiryDateEditText.getId());

        mExpiryDateEditText.getEditText().setNextFocusDownId(mCvcEditText.getId());
        mExpiryDateEditText.getEditText().setNextFocusForwardId(mCvcEditText.getId());

    }

    /**
     * The brand is stored first so that the CVC and icon updates, and any later isCvcLengthValid
     * call, all see the same value.
     */
    private void updateBrand(String brand) {
        mCardBrand = brand;
        updateCvc(brand);
        updateDrawable(brand, "Unknown".equals(brand));
    }

    /**
     * setFilters replaces every existing filter on the CVC EditText. American Express gets a
     * 4-character limit and the literal hint "CVV", and every other brand gets 3 characters and
     * the localized hint.
     */
    private void updateCvc(String brand) {
        if ("American Express".equals(brand)) {
            mCvcEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            mCvcEditText.setHint("CVV");
        } else {
            mCvcEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            mCvcEditText.setHint(Languages.getShopCardCVC());
        }
    }

    /**
     * If no icon exists for the brand, the method returns early and the indicator keeps its
     * previous icon. Only the "Unknown" icon is recoloured. The icon goes on the indicator
     * opposite the scan button.
     */
    private void updateDrawable(String brand, boolean tint) {
        Drawable drawable = StripeUtils.INSTANCE.getSvgBrandIcon(brand);
        if (drawable == null) {
            return;
        }
        if (tint) {
            drawable = UiUtils.createColoredDrawable(drawable, mTintColorInt);
        }

        if(mIsRtl)
            mCardNumberEditText.getRightIndicator().setIcon(drawable);
        else
            mCardNumberEditText.getLeftIndicator().setIcon(drawable);
    }

    /**
     * A null font is ignored, and all four fields are left as they are.
     */
    private void setGBSettingsFont(GBSettingsFont gbsettingsFont) {
        if (gbsettingsFont != null) {
            mCardNumberEditText.setSettingsFont(gbsettingsFont);
            mExpiryDateEditText.setSettingsFont(gbsettingsFont);
            mCvcEditText.setSettingsFont(gbsettingsFont);
            mOwnerNameEditText.setSettingsFont(gbsettingsFont);
        }
    }

    /**
     * Colours are applied only when a font is given, because the active colour comes from the
     * font's colour.
     */
    public void initUIWithParams(GBEditText.UIParams uiParams) {
        setGBSettingsFont(uiParams.mFieldTextFont);
        if (uiParams.mFieldTextFont != null)
            setStateColors(uiParams.mFieldBorderColor, uiParams.mFieldTextFont.getColor());
    }

    /**
     * The border colour becomes each field's normal colour, and the text colour becomes its active
     * colour.
     */
    private void setStateColors(int border, int text) {

        GBUIColor normalColor = new GBUIColor(border);
        GBUIColor activeColor = new GBUIColor(text);

        mCardNumberEditText.setColors(normalColor, activeColor);
        mOwnerNameEditText.setColors(normalColor, activeColor);
        mExpiryDateEditText.setColors(normalColor, activeColor);
        mCvcEditText.setColors(normalColor, activeColor);
    }

    /**
     * Recolours the scan icon using ImageView's default SRC_ATOP mode, unlike the SRC_IN used in
     * initView. It then redraws the brand icon so an "Unknown" icon picks up the new tint.
     */
    public void setTintColor(int tintColor)
    {
        mTintColorInt = tintColor;
        if(mIsRtl){
            mCardNumberEditText.getLeftIndicator().getImageView().setColorFilter(mTintColorInt);
        }
        else{
            mCardNumberEditText.getRightIndicator().getImageView().setColorFilter(mTintColorInt);
        }
        updateDrawable(mCardBrand, "Unknown".equals(mCardBrand));
    }

    /**
     * Runs the full validation, including its error-state side effects, and returns null if any
     * check fails. The date array must hold exactly the month at index 0 and the year at index 1.
     * The result from StripeUtils is returned as is.
     */
    public GBCard getCardObject() {
        if (!validateAllFields()) {
            return null;
        }
        int[] validFields = mExpiryDateEditText.getValidDateFields();
        if (validFields == null || validFields.length != 2) {
            return null;
        }
        StripeUtils stripeUtils = StripeUtils.INSTANCE;
        String cardNumber = mCardNumberEditText.getCardNumber();
        int month = validFields[0];
        int year = validFields[1];
        // The CVC is trimmed the same way as in isCvcLengthValid, but the owner name is passed
        // untrimmed.
        String cvcNumber = mCvcEditText.getText().trim();
        String ownerName = mOwnerNameEditText.getText();
        return stripeUtils.createCardObjectIfValid(cardNumber, month, year, cvcNumber, ownerName);
    }

    public void setCardNumber(String cardNumber) {
        mCardNumberEditText.setText(cardNumber);
    }

    public void setCardOwnersName(String ownersName) {
        mOwnerNameEditText.setText(ownersName);
    }

    public void setCardCVC(String cardCVC) {
        mCvcEditText.setText(cardCVC);
    }

    /**
     * StripeUtils formats the integer month and year into the text the expiry field expects.
     */
    public void setCardExpiry(int expiryMonth, int expiryYear) {
        String dateString = StripeUtils.INSTANCE.createDateStringFromIntegerInput(expiryMonth, expiryYear);
        mExpiryDateEditText.setText(dateString);
    }

    /**
     * The listener goes on the indicator opposite the brand icon, which is the one whose
     * visibility depends on camera support.
     */
    public void setScanButtonListener(OnClickListener listener){

        if(mIsRtl)
            mCardNumberEditText.getLeftIndicator().setOnClickListener(listener);
        else
            mCardNumberEditText.getRightIndicator().setOnClickListener(listener);
    }

    /**
     * onCardGenerated receives null whenever the current input does not produce a card.
     */
    public interface OnCardInputListener {
        void onCardGenerated(GBCard card);
    }

    public void setOnCardInputListener(OnCardInputListener onCardInputListener) {
        mOnCardInputListener = onCardInputListener;
    }

    /**
     * This and beforeTextChanged are empty, because only afterTextChanged is used.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged (CharSequence s, int start, int before, int count) {

    }

    /**
     * Fires after each edit in any of the four fields, so every keystroke runs full validation and
     * tries to build a card.
     */
    @Override
    public void afterTextChanged (Editable s) {
        if(mOnCardInputListener != null)
            mOnCardInputListener.onCardGenerated(getCardObject());
    }

    /**
     * A null scan result is ignored. The number is always copied. Expiry, CVC and name are copied
     * only when present and valid, so missing parts keep the text already entered.
     */
    public void fillCreditCardFromScan(CreditCard scanResult)
    {
        if(scanResult == null)
            return;

        setCardNumber(scanResult.cardNumber);

        if(scanResult.isExpiryValid())
            setCardExpiry(scanResult.expiryMonth, scanResult.expiryYear);

        if(Utils.isStringValid(scanResult.cvv))
            setCardCVC(scanResult.cvv);

        if(Utils.isStringValid(scanResult.cardholderName))
            setCardOwnersName(scanResult.cardholderName);
    }

}
