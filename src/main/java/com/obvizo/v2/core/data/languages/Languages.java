/*
 * Resolves user-facing text by key from a JSON language document kept in memory.
 * getCurrentLanguage loads the document for Settings.getLang() through DataManager on first use.
 * It keeps that document in a static field until invalidateLanguage clears it. Every text lookup
 * ends in getString. getString returns the stored text, or a fallback when the entry is absent,
 * unreadable or rejected by Utils.isStringNonNull; the fallback is a caller default or the
 * LanguageDefaultConstants entry. In sandbox apps with the key flag set, lookups return the key
 * itself, and several getters then fill bracketed markers such as [X] or [USER_EMAIL] with
 * String.replace.
 */
package com.obvizo.v2.core.data.languages;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.Settings;

/**
 * All members are static, so the class is used without an instance, and the cached document and
 * the key flag are shared by every caller in the process.
 */
public class Languages {
    
    /**
     * Log tag passed to GBLog by getString, at verbose level on a failed read, and by
     * getShopErrorGeneric, at error level on an unparsable code.
     */
    private static final String TAG = "Languages";
    
    /**
     * Cached document for the current language. Null means it is not loaded yet or was cleared by
     * invalidateLanguage, and getCurrentLanguage fills it on demand. Because the field is static,
     * one loaded document serves all lookups until it is cleared.
     */
    private static JsonNode inMemoryLanguage;
    
    /**
     * Switch that makes lookups return the key instead of the translation. isLanguagueKeyEnabled
     * ignores it unless GBApplication.isSandboxApp() returns true.
     */
    private static boolean isLanguageKeyEnabled;
    
    
    
    /***************
     * Language 
     **************/
    
    public static void invalidateLanguage(){
        // Dropping the cached document makes the next getCurrentLanguage call fetch again with
        // whatever Settings.getLang() returns at that moment. Only getCurrentLanguage assigns the
        // field, and only while it is null, so without this call a language change would keep
        // serving the strings already loaded.
        inMemoryLanguage = null;
    }

    /**
     * Lazily loads the language document. The first call after startup or after invalidateLanguage
     * asks DataManager for the document matching Settings.getLang() and stores it. Later calls
     * return the stored node without reading the setting again, so a changed language setting has
     * no effect until the cache is cleared.
     */
    public static JsonNode getCurrentLanguage(){
        // If DataManager yields null, the field stays null, so the load is simply tried again on
        // the next call instead of being remembered as a failure.
        if(inMemoryLanguage == null)
            inMemoryLanguage = DataManager.instance().getLanguage(Settings.getLang());

        // May return null when nothing could be loaded. getString copes with that: reading a null
        // node throws inside its try block, and the method answers with the default.
        return inMemoryLanguage;
    }
    
    /**
     * Only sandbox apps may show raw language keys instead of translations.
     */
    public static boolean isLanguagueKeyEnabled() {
        // Sandbox status is checked first, so outside sandbox apps the result is false whatever
        // isLanguageKeyEnabled holds.
        if (!GBApplication.isSandboxApp())
            return false;
        
        return isLanguageKeyEnabled;
    }
    
    
    /*******************
     *  Generic helper 
     *******************/
    
    public static String getString(final JsonNode node, String key){
        // Two-argument form. The fallback is what LanguageDefaultConstants.defaultConstantMap.get
        // returns for the same key, so a key listed there still yields text when the loaded
        // document lacks it or cannot be read.
        return getString(node, key, LanguageDefaultConstants.defaultConstantMap.get(key));
    }
    
    /**
     * Core lookup behind the getters. It reads node[key] as text and returns it when
     * Utils.isStringNonNull accepts the value, otherwise defaultStr. An exception during the read,
     * such as a null node or an absent key, is logged and also answered with defaultStr. It works
     * on any JsonNode, not only the cached language document.
     */
    public static String getString(final JsonNode node, String key, String defaultStr){
        // Key mode is tested before the node is touched. It therefore returns the key even when no
        // document is loaded and even when the document does hold a value for that key.
        if(isLanguagueKeyEnabled()) return key;
        try{
            // JsonNode.get returns null for a missing field, so asText then throws
            // NullPointerException and control moves to the catch; a null node fails at get with
            // the same result. Non-text values are read through asText, so a numeric entry 5
            // becomes "5". Example: a document lacking GB_TXT_110 makes getOk end in the catch and
            // return the default for GB_TXT_110.
            final String value = node.get(key).asText();
            // A value that reads but is rejected by Utils.isStringNonNull falls back silently,
            // without the log line that the catch branch writes.
            if(Utils.isStringNonNull(value))
                return value;
            else
                return defaultStr;
        } catch (Exception e) {
            // Logged at verbose level with both the key and the fallback, so a missing translation
            // can be traced. The exception object itself is not passed to the log.
            GBLog.v(TAG, "String '"+key+"' impossible to get, default is '"+defaultStr+"'");
            return defaultStr;
        }
    }
    
    /**
     * Looks up key in the cached current-language document with the per-key default. The first
     * call with an empty cache triggers the load.
     */
    public static String getLanguageString(String key){
        return getString(getCurrentLanguage(), key);
    }
    
    /**
     * Same lookup, but with a fallback chosen by the caller instead of the
     * LanguageDefaultConstants entry. The getters below that carry their own literal default use
     * this form.
     */
    public static String getLanguageString(String key, String defaultStr){
        return getString(getCurrentLanguage(), key, defaultStr);
    }
    
    
    /************
     * Getters
     ***********/
    
    public static String getGB_DATEHOUR() { return getLanguageString("GB_DATEHOUR"); }
    public static String getGB_DATELOCALE() { return getLanguageString("GB_DATELOCALE"); }
    public static String getGB_DATETXT1() { return getLanguageString("GB_DATETXT1"); }
    public static String getGB_DATETXT2() { return getLanguageString("GB_DATETXT2"); }
    public static String getGB_DATETXT3() { return getLanguageString("GB_DATETXT3"); }
    public static String getGB_DATETXT4() { return getLanguageString("GB_DATETXT4"); }
    public static String getGB_DATETXT5() { return getLanguageString("GB_DATETXT5"); }
    public static String getGB_DATETXT6() { return getLanguageString("GB_DATETXT6"); }
    public static String getGB_DATETXT7() { return getLanguageString("GB_DATETXT7"); }
    public static String getGB_DATETXT8() { return getLanguageString("GB_DATETXT8"); }
    public static String getGB_DATETXT9() { return getLanguageString("GB_DATETXT9"); }

    /**
     * Singular and plural unit words come from separate keys, from DATE_YEAR and DATE_YEARS down
     * to DATE_SEC and DATE_SECS. These getters do not choose between the two forms, so the caller
     * decides which one a count needs.
     */
    public static String getDateYear() { return getLanguageString("DATE_YEAR"); }
    public static String getDateYears() { return getLanguageString("DATE_YEARS"); }
    public static String getDateMonth() { return getLanguageString("DATE_MONTH"); }
    public static String getDateMonths() { return getLanguageString("DATE_MONTHS"); }
    public static String getDateWeek() { return getLanguageString("DATE_WEEK"); }
    public static String getDateWeeks() { return getLanguageString("DATE_WEEKS"); }
    public static String getDateDay() { return getLanguageString("DATE_DAY"); }
    public static String getDateDays() { return getLanguageString("DATE_DAYS"); }
    public static String getDateHour() { return getLanguageString("DATE_HOUR"); }
    public static String getDateHours() { return getLanguageString("DATE_HOURS"); }
    public static String getDateMin() { return getLanguageString("DATE_MIN"); }
    public static String getDateMins() { return getLanguageString("DATE_MINS"); }
    public static String getDateSec() { return getLanguageString("DATE_SEC"); }
    public static String getDateSecs() { return getLanguageString("DATE_SECS"); }

    /**
     * Each getter reads one numbered CETAITQUAND key. The numbers do not follow the order of the
     * getter names: getAgoDays reads CETAITQUAND_11, while getAgoOneMonth reads CETAITQUAND_12.
     * When editing, check the key string, not the getter's position.
     */
    public static String getAgoNow() { return getLanguageString("CETAITQUAND_1"); }
    public static String getAgoSeconds() { return getLanguageString("CETAITQUAND_2"); }
    public static String getAgoOneMinute() { return getLanguageString("CETAITQUAND_3"); }
    public static String getAgoMinutes() { return getLanguageString("CETAITQUAND_4"); }
    public static String getAgoOneHour() { return getLanguageString("CETAITQUAND_5"); }
    public static String getAgoHours() { return getLanguageString("CETAITQUAND_6"); }
    public static String getAgoYesterday() { return getLanguageString("CETAITQUAND_7"); }
    public static String getAgoMonths() { return getLanguageString("CETAITQUAND_8"); }
    public static String getAgoOneYear() { return getLanguageString("CETAITQUAND_9"); }
    public static String getAgoYears() { return getLanguageString("CETAITQUAND_10"); }
    public static String getAgoDays() { return getLanguageString("CETAITQUAND_11"); }
    public static String getAgoOneMonth() { return getLanguageString("CETAITQUAND_12"); }
    public static String getAgoToday() { return getLanguageString("CETAITQUAND_13"); }
    public static String getAgoTomorrow() { return getLanguageString("CETAITQUAND_14"); }

    /**
     * ANNULER, ENVOYER and COMMENTAIRE_23 are keys outside the GB_TXT numbering but go through the
     * same lookup and default map.
     */
    public static String getCancel() { return getLanguageString("ANNULER"); }
    public static String getEnvoyer() { return getLanguageString("ENVOYER"); }
    public static String getCommentPosted() { return getLanguageString("COMMENTAIRE_23"); }

    /**
     * The GB_SETTINGS numbers used here are 1, 2, 3, 4, 7, 8, 11 and 17, not a run. Each getter is
     * bound to exactly the number written in it, so a new settings string needs its own getter and
     * key.
     */
    public static String getCredits() { return getLanguageString("GB_SETTINGS_1"); }
    public static String getContactSupport() { return getLanguageString("GB_SETTINGS_2"); }
    public static String getRecommendApp() { return getLanguageString("GB_SETTINGS_3"); }
    public static String getGeneralInfo() { return getLanguageString("GB_SETTINGS_4"); }
    public static String getSuccessTitle() { return getLanguageString("GB_SETTINGS_7"); }
    public static String getErrorTitle() { return getLanguageString("GB_SETTINGS_8"); }
    public static String getCommentNotPosted() { return getLanguageString("GB_SETTINGS_11"); }
    public static String getFirstToComment() { return getLanguageString("GB_SETTINGS_17"); }
    
    /**
     * These event getters return raw patterns from GB_TXT_311 to GB_TXT_314, GB_TXT_338 and
     * GB_TXT_365. Dates or markers inside them are not filled in this class.
     */
    public static String getEventStartDatePattern() { return getLanguageString("GB_TXT_311"); }
    public static String getEventStartDateAndTimePattern() { return getLanguageString("GB_TXT_312"); }
    public static String getEventStartsEndsSameDayPattern() { return getLanguageString("GB_TXT_313"); }
    public static String getEventStartsEndsDifferentDaysPattern() { return getLanguageString("GB_TXT_314"); }
    public static String getEventPeriodesPatternWithoutHour() { return getLanguageString("GB_TXT_338"); }
    public static String getFromStartDateToEndDate() { return getLanguageString("GB_TXT_365"); }
    
    /**
     * Plain GB_TXT lookups. getArticleTemplateHTML, getVideoTemplateHTML and getSoundTemplateHTML
     * return the stored template text unchanged, so whatever markup the translation holds reaches
     * the caller as is.
     */
    public static String getArticleSubtitle() { return getLanguageString("GB_TXT_1"); }
    public static String getVideoSubtitle() { return getLanguageString("GB_TXT_2"); }
    public static String getPostedOn() { return getLanguageString("GB_TXT_3"); }
    public static String getEventInfostrip() { return getLanguageString("GB_TXT_7"); }
    public static String getCommentsPostedOn() { return getLanguageString("GB_TXT_9"); }
    public static String getArticleTemplateHTML() { return getLanguageString("GB_TXT_10"); }
    public static String getVideoTemplateHTML() { return getLanguageString("GB_TXT_11"); }
    public static String getPhotoDetailTitle() { return getLanguageString("GB_TXT_12"); }
    public static String getSoundTemplateHTML() { return getLanguageString("GB_TXT_14"); }
    public static String getSoundSubtitle() { return getLanguageString("GB_TXT_15"); }
    public static String getEventDescriptionTitle() { return getLanguageString("GB_TXT_16"); }
    public static String getEventSubtitlePatternAdressOnly() { return getLanguageString("GB_TXT_19"); }
    public static String getUsePhotoInstructions() { return getLanguageString("GB_TXT_21"); }
    public static String getAddDescription() { return getLanguageString("GB_TXT_22"); }
    public static String getSubmitPhoto() { return getLanguageString("GB_TXT_23"); }
    public static String getUseVideoInstructions() { return getLanguageString("GB_TXT_24"); }
    public static String getSubmitVideo() { return getLanguageString("GB_TXT_25"); }
    public static String getWriteTextInApp() { return getLanguageString("GB_TXT_26"); }
    public static String getEnterText() { return getLanguageString("GB_TXT_27"); }
    /**
     * Reads ENTERTEXT, a key outside the GB_TXT series, even though it sits next to the GB_TXT_27
     * lookup used by getEnterText. The two are independent entries and can differ.
     */
    public static String getCommentEnterText() { return getLanguageString("ENTERTEXT"); }
    public static String getSubmitText() { return getLanguageString("GB_TXT_28"); }
    public static String getNoFavouriteText() { return getLanguageString("GB_TXT_29"); }
    /**
     * getVideoViewsCount and getVideoViewCount read GB_TXT_31 and GB_TXT_32 separately. No count
     * is inserted here, so picking the singular or plural text is up to the caller.
     */
    public static String getVideoViewsCount() { return getLanguageString("GB_TXT_31"); }
    public static String getVideoViewCount() { return getLanguageString("GB_TXT_32"); }
    public static String getCache() { return getLanguageString("GB_TXT_34"); }
    public static String getCleanCache() { return getLanguageString("GB_TXT_35"); }
    public static String getForceUpdate() { return getLanguageString("GB_TXT_36"); }
    public static String getYourAppWillUpdate() { return getLanguageString("GB_TXT_37"); }
    public static String getCacheFilesHaveBeenRemoved() { return getLanguageString("GB_TXT_38"); }
    public static String getPullToRefreshLoading() { return getLanguageString("GB_TXT_40"); }
    public static String getCommentPostTitle() { return getLanguageString("GB_TXT_43"); }
    public static String getCommentUsername() { return getLanguageString("GB_TXT_44"); }
    public static String getEmail() { return getLanguageString("GB_TXT_45"); }
    public static String getYourEmailIsInvalid() { return getLanguageString("GB_TXT_46"); }
    public static String getPluginChoosePicture() { return getLanguageString("GB_TXT_47"); }
    public static String getPluginChooseVideo() { return getLanguageString("GB_TXT_48"); }
    public static String getChooseInLibrary() { return getLanguageString("GB_TXT_51"); }
    public static String getAppVersion() { return getLanguageString("GB_TXT_52"); }
    public static String getModel() { return getLanguageString("GB_TXT_53"); }
    public static String getWriteDetailsOfIssue() { return getLanguageString("GB_TXT_55"); }
    public static String getShare() { return getLanguageString("GB_TXT_56"); }
    public static String getXComments() { return getLanguageString("GB_TXT_65"); }
    public static String getXComment() { return getLanguageString("GB_TXT_66"); }
    public static String getSearchPlaceholder() { return getLanguageString("GB_TXT_67"); }
    public static String getSelectOrTakeVideo() { return getLanguageString("GB_TXT_70"); }
    public static String getSelectOrTakePhoto() { return getLanguageString("GB_TXT_71"); }
    public static String getTextSubmited() { return getLanguageString("GB_TXT_73"); }
    public static String getTextNotSubmited() { return getLanguageString("GB_TXT_74"); }
    public static String getPhotoSubmited() { return getLanguageString("GB_TXT_75"); }
    public static String getPhotoNotSubmited() { return getLanguageString("GB_TXT_76"); }
    public static String getVideoSubmited() { return getLanguageString("GB_TXT_77"); }
    public static String getVideoNotSubmited() { return getLanguageString("GB_TXT_78"); }
    public static String getAndroidVersion() { return getLanguageString("GB_TXT_79"); }

    /**
     * GB_TXT_8 appears here out of numeric order next to GB_TXT_80 to GB_TXT_82. Position in the
     * file says nothing about the key a getter reads.
     */
    public static String getEventSubtitlePattern() { return getLanguageString("GB_TXT_8"); }
    public static String getPush() { return getLanguageString("GB_TXT_80"); }
    public static String getAllowPush() { return getLanguageString("GB_TXT_81"); }
    public static String getAuthor() { return getLanguageString("GB_TXT_82"); }

    /**
     * Titles for two plugin screens, GB_TXT_85 and GB_TXT_86, returned as plain text.
     */
    public static String getPluginAlertSMSTitle() { return getLanguageString("GB_TXT_85"); }
    public static String getPluginAuthenticateTitle() { return getLanguageString("GB_TXT_86"); }

    /**
     * getSmall, getMedium and getBig read three separate keys, GB_TXT_101 to GB_TXT_103, rather
     * than one template with a size marker.
     */
    public static String getBrowseWebsite() { return getLanguageString("GB_TXT_99"); }
    public static String getChooseSize() { return getLanguageString("GB_TXT_100"); }
    public static String getSmall() { return getLanguageString("GB_TXT_101"); }
    public static String getMedium() { return getLanguageString("GB_TXT_102"); }
    public static String getBig() { return getLanguageString("GB_TXT_103"); }
    public static String getSuccessfulSend() { return getLanguageString("GB_TXT_104"); }
    public static String getFailed() { return getLanguageString("GB_TXT_106"); }
    public static String getSavePictureInGallery() { return getLanguageString("GB_TXT_108"); }
    public static String getOk() { return getLanguageString("GB_TXT_110"); }
    public static String getChangeWillTakeEffect() { return getLanguageString("GB_TXT_121"); }

    /**
     * getSandboxFeatureDisabled reads GB_TXT_154 like any other key. Unlike isLanguagueKeyEnabled,
     * it does not consult GBApplication.isSandboxApp(), so it returns the same text in any app.
     */
    public static String getTweetsString() { return getLanguageString("GB_TXT_122"); }
    public static String getFollowers() { return getLanguageString("GB_TXT_123"); }
    public static String getFollowing() { return getLanguageString("GB_TXT_124"); }
    public static String getFollow() { return getLanguageString("GB_TXT_125"); }
    public static String getYes() { return getLanguageString("GB_TXT_127"); }
    public static String getNo() { return getLanguageString("GB_TXT_128"); }
    public static String getDownloadInProgress() { return getLanguageString("GB_TXT_134"); }
    public static String getDoYouWantToDownloadFile() { return getLanguageString("GB_TXT_145"); }
    public static String getRemoveFileOrFavorite() { return getLanguageString("GB_TXT_146"); }
    public static String getFileInCache() { return getLanguageString("GB_TXT_147"); }
    public static String getFavorites() { return getLanguageString("GB_TXT_148"); }
    public static String getSandboxFeatureDisabled() { return getLanguageString("GB_TXT_154"); }
    
    /**
     * Popup texts for GB_TXT_156, GB_TXT_158 and GB_TXT_159, each a fixed key with the default
     * from LanguageDefaultConstants.
     */
    public static String getPopupAskLaterText(){ return getLanguageString("GB_TXT_156");}
    public static String getPopupLikeText(){ return getLanguageString("GB_TXT_158");}
    public static String getPopupRateText(){ return getLanguageString("GB_TXT_159");}
    
    /**
     * getArticleInfosContentType and getAt return short fragments, GB_TXT_160 and GB_TXT_161, that
     * callers combine with other text; nothing is joined here.
     */
    public static String getArticleInfosContentType() { return getLanguageString("GB_TXT_160"); }
    public static String getAt() { return getLanguageString("GB_TXT_161"); }
    public static String getSendMail() { return getLanguageString("GB_TXT_163"); }
    public static String getDistances() { return getLanguageString("GB_TXT_164"); }
    public static String getInMiles() { return getLanguageString("GB_TXT_165"); }
    public static String getInKilometers() { return getLanguageString("GB_TXT_166"); }
    
    /**
     * Address form labels read GB_TXT_167 to GB_TXT_171, one getter per consecutive key.
     */
    public static String getAddress() { return getLanguageString("GB_TXT_167"); }
    public static String getAddressLine2() { return getLanguageString("GB_TXT_168"); }
    public static String getStateOrRegion() { return getLanguageString("GB_TXT_169"); }
    public static String getPostalOrZipCode() { return getLanguageString("GB_TXT_170"); }
    public static String getCity() { return getLanguageString("GB_TXT_171"); }
    
    /**
     * Account labels from GB_TXT_173 to GB_TXT_185. getPassword reads GB_TXT_176, which is
     * distinct from the several other password keys further down in this class.
     */
    public static String getLogin() { return getLanguageString("GB_TXT_173"); }
    public static String getSignup() { return getLanguageString("GB_TXT_174"); }
    public static String getPassword() { return getLanguageString("GB_TXT_176"); }
    public static String getConnect() { return getLanguageString("GB_TXT_177"); }
    public static String getForgotPassword() { return getLanguageString("GB_TXT_178"); }
    public static String getOr() { return getLanguageString("GB_TXT_179"); }
    public static String getRegister() { return getLanguageString("GB_TXT_180"); }
    public static String getName() { return getLanguageString("GB_TXT_181"); }
    public static String getNotYetRegistred() { return getLanguageString("GB_TXT_182"); }
    public static String getAgreeWithTermsOfService() { return getLanguageString("GB_TXT_184"); }
    public static String getPleaseEnterEmail() { return getLanguageString("GB_TXT_185"); }
    
    /**
     * Profile editing labels from GB_TXT_188 to GB_TXT_194. getSave reads GB_TXT_190, which is a
     * different entry from GB_GENERIC_SAVE read by getGenericSave.
     */
    public static String getEditYourProfile() { return getLanguageString("GB_TXT_188"); }
    public static String getChangeYourPhoto() { return getLanguageString("GB_TXT_189"); }
    public static String getSave() { return getLanguageString("GB_TXT_190"); }
    public static String getSettings() { return getLanguageString("GB_TXT_192"); }
    public static String getDeleteAccount() { return getLanguageString("GB_TXT_193"); }
    public static String getProfile() { return getLanguageString("GB_TXT_194"); }
    
    /**
     * The next eight getters read GB_TXT_195 to GB_TXT_204, but not as a contiguous run.
     */
    public static String getSkip() { return getLanguageString("GB_TXT_195"); }
    public static String getModify() { return getLanguageString("GB_TXT_196"); }
    public static String getOldPassword() { return getLanguageString("GB_TXT_198"); }
    public static String getConfirm() { return getLanguageString("GB_TXT_199"); }
    public static String getAccountWillBeDeleted() { return getLanguageString("GB_TXT_201"); }
    public static String getNewPassword() { return getLanguageString("GB_TXT_202"); }
    public static String getEmailWithPasswordWillBeSent() { return getLanguageString("GB_TXT_203"); }
    public static String getLocation() { return getLanguageString("GB_TXT_204"); }
    
    /**
     * getLogout reads GB_TXT_153 even though it sits among the GB_TXT_205 to GB_TXT_207 lookups.
     */
    public static String getUnauthorized() { return getLanguageString("GB_TXT_205"); }
    public static String getYouAreNotAuthorizedToAccess() { return getLanguageString("GB_TXT_206"); }
    public static String getUserNameOrEmail() { return getLanguageString("GB_TXT_207"); }
    public static String getLogout() { return getLanguageString("GB_TXT_153"); }
    
    /**
     * Camera and QR prompts from GB_TXT_208 to GB_TXT_211. getQRCodeConfirmOpenURL returns the
     * wording only and inserts no URL.
     */
    public static String getQRCodeNoCamera() { return getLanguageString("GB_TXT_208"); }
    public static String getQRCodeNoCameraAuthorization() { return getLanguageString("GB_TXT_209"); }
    public static String getQRCodeConfirmOpenURL() { return getLanguageString("GB_TXT_210"); }
    public static String getQRCodeScan() { return getLanguageString("GB_TXT_211"); }
    
    /**
     * getRedeemedOnDate and getExpiresOnDate return the GB_TXT_268 and GB_TXT_271 text without any
     * date filled in. The caller supplies the date if the text expects one.
     */
    public static String getBuyTicket() { return getLanguageString("GB_TXT_212"); }
    public static String getScanQrcode() { return getLanguageString("GB_TXT_234"); }
    public static String getCheckin() { return getLanguageString("GB_TXT_235"); }
    public static String getYoureChekdedin() { return getLanguageString("GB_TXT_236"); }
    public static String getScanSuccessful() { return getLanguageString("GB_TXT_237"); }
    public static String getAreYourSureReward() { return getLanguageString("GB_TXT_239"); }
    public static String getRewardRedeemed() { return getLanguageString("GB_TXT_240"); }
    public static String getRedeemedOnDate() { return getLanguageString("GB_TXT_268"); }
    public static String getExpiresOnDate() { return getLanguageString("GB_TXT_271"); }

    /**
     * The trailing 274 in getClubCardPunchesBeforeBecomeMember274 matches its key GB_TXT_274.
     * getClubCardStateMember reads GB_TXT_284 although it is listed before the GB_TXT_277 lookup.
     */
    public static String getClubCardTotalPunches() { return getLanguageString("GB_TXT_273"); }
    public static String getClubCardPunchesBeforeBecomeMember274() { return getLanguageString("GB_TXT_274"); }
    public static String getClubCardYouMustHavePunchesToBecomeMember() { return getLanguageString("GB_TXT_275"); }
    public static String getClubCardStateMember() { return getLanguageString("GB_TXT_284"); }
    public static String getNoQrCodeFound() { return getLanguageString("GB_TXT_277"); }
    public static String getQRCodeIsInvalid() { return getLanguageString("GB_TXT_278"); }
    public static String getTooManyPunchesAttemps() { return getLanguageString("GB_TXT_279"); }
    public static String getSorryYourPositionNotRetrieved() { return getLanguageString("GB_TXT_281"); }

    /**
     * Messaging and profile labels read GB_TXT_214 to GB_TXT_241 with one getter per key.
     * getMyCard reads GB_TXT_232, unrelated to the GBCOMMERCE card keys.
     */
    public static String getAddYourPhoto() { return getLanguageString("GB_TXT_214"); }
    public static String getMyaccount() { return getLanguageString("GB_TXT_215"); }
    public static String getMyinfos() { return getLanguageString("GB_TXT_216"); }
    public static String getPushNotifications() { return getLanguageString("GB_TXT_217"); }
    public static String getYourMessage() { return getLanguageString("GB_TXT_221"); }
    public static String getSendAMessage() { return getLanguageString("GB_TXT_222"); }
    public static String getNewMessage() { return getLanguageString("GB_TXT_223"); }
    public static String getBlockUser() { return getLanguageString("GB_TXT_224"); }
    public static String getMarkAsReadMessage() { return getLanguageString("GB_TXT_225"); }
    public static String getDeleteMessage() { return getLanguageString("GB_TXT_226"); }
    public static String getUnblockUser() { return getLanguageString("GB_TXT_227"); }
    public static String getAllowUsersToContactMe() { return getLanguageString("GB_TXT_228"); }
    public static String getContactRules() { return getLanguageString("GB_TXT_229"); }
    public static String getMyMessages() { return getLanguageString("GB_TXT_230"); }
    public static String getMyGifts() { return getLanguageString("GB_TXT_231"); }
    public static String getMyCard() { return getLanguageString("GB_TXT_232"); }
    public static String getChoosePushNotifications() { return getLanguageString("GB_TXT_233"); }
    public static String getRedeem() { return getLanguageString("GB_TXT_241"); }

    /**
     * getPleaseGrantLocationPermission and getStoragePermissionMustBeGranted only return wording;
     * no permission is checked or requested here.
     */
    public static String getContinue() { return getLanguageString("GB_TXT_245"); }
    public static String getPleaseGrantLocationPermission() { return getLanguageString("GB_TXT_248"); }
    public static String getStoragePermissionMustBeGranted() { return getLanguageString("GB_TXT_249"); }
    public static String getSomethingWrongHappened() { return getLanguageString("GB_TXT_250"); }

    /**
     * getPunchesUntilTemplate and getPunchesProgressionTemplate return GB_TXT_255 and GB_TXT_256
     * unfilled, so any counts in them are substituted by the caller.
     */
    public static String getPunches() { return getLanguageString("GB_TXT_253"); }
    public static String getClubCard() { return getLanguageString("GB_TXT_254"); }
    public static String getNoMessageYet() { return getLanguageString("GB_TXT_258"); }
    public static String getComposeNow() { return getLanguageString("GB_TXT_259"); }
    public static String getSendAgain() { return getLanguageString("GB_TXT_260"); }
    public static String getPleaseLogin() { return getLanguageString("GB_TXT_261"); }
    public static String getNoPunchCardAvailable() { return getLanguageString("GB_TXT_251"); }
    public static String getPunchesCantBeValidated() { return getLanguageString("GB_TXT_262"); }
    public static String getNotRightNow() { return getLanguageString("GB_TXT_263"); }
    public static String getNothingToRedeem() { return getLanguageString("GB_TXT_265"); }
    public static String getNoGiftsComeBackLater() { return getLanguageString("GB_TXT_269"); }
    public static String getNoGiftsRedeemed() { return getLanguageString("GB_TXT_266"); }
    public static String getNoRedeemedForTheMoment() { return getLanguageString("GB_TXT_270"); }
    public static String getPunchesUntilTemplate() { return getLanguageString("GB_TXT_255"); }
    public static String getPunchesProgressionTemplate() { return getLanguageString("GB_TXT_256"); }
    public static String getYouMustAcceptTermsToSignup() { return getLanguageString("GB_TXT_264"); }
    public static String getHistorical() { return getLanguageString("GB_TXT_267"); }
    /**
     * getComeBackLater reads GB_TXT_269, the same key as getNoGiftsComeBackLater, so changing that
     * one translation changes both getters' results.
     */
    public static String getComeBackLater() { return getLanguageString("GB_TXT_269"); }
    public static String getActivateGeolocation() { return getLanguageString("GB_TXT_272"); }
    public static String getReportConvAbuse() { return getLanguageString("GB_TXT_282"); }
    public static String getSpamReport() { return getLanguageString("GB_TXT_283"); }
    
    /**
     * Coupon texts from GB_TXT_285 to GB_TXT_302. getValidFromToDate, getValidFromDate and
     * getCouponValidDate return their patterns without dates inserted.
     */
    public static String getSavedCoupons() { return getLanguageString("GB_TXT_285"); }
    public static String getNoCouponSaved() { return getLanguageString("GB_TXT_286"); }
    public static String getNoCouponRedeemed() { return getLanguageString("GB_TXT_287"); }
    public static String getRedeemNow() { return getLanguageString("GB_TXT_288"); }
    public static String getTheCouponHadBeenRedeemed() { return getLanguageString("GB_TXT_289"); }
    public static String getValidFromToDate() { return getLanguageString("GB_TXT_290"); }
    public static String getOffersAvailable() { return getLanguageString("GB_TXT_291"); }
    public static String getNoCouponsAvailable() { return getLanguageString("GB_TXT_292"); }
    public static String getSpacesNotAllowed() { return getLanguageString("GB_TXT_293"); }
    public static String getEnterCurrentPass() { return getLanguageString("GB_TXT_294"); }
    public static String getEnterAndConfirmNewPass() { return getLanguageString("GB_TXT_295"); }
    public static String getPassNotTheSame() { return getLanguageString("GB_TXT_296"); }
    public static String getCodeAddedToClipboard() { return getLanguageString("GB_TXT_297"); }
    public static String getValidFromDate() { return getLanguageString("GB_TXT_299"); }
    public static String getCouponValidDate() { return getLanguageString("GB_TXT_300"); }
    public static String getHistoricalCoupons() { return getLanguageString("GB_TXT_301"); }
    public static String getSavedCouponsProfile() { return getLanguageString("GB_TXT_302"); }
    
    /**
     * Keys here are out of numeric order (GB_TXT_304, GB_TXT_321, GB_TXT_326, GB_TXT_316 and so
     * on). getFromHourToHour and getAtHour return their text without hours filled in.
     */
    public static String getPlay() { return getLanguageString("GB_TXT_304"); }
    public static String getNow() { return getLanguageString("GB_TXT_321"); }
    public static String getInvalidUrl() { return getLanguageString("GB_TXT_326"); }
    public static String getRefineResults() { return getLanguageString("GB_TXT_316"); }
    public static String getFromHourToHour() { return getLanguageString("GB_TXT_319"); }
    public static String getAtHour() { return getLanguageString("GB_TXT_320"); }
    public static String getPleaseEnterCredentials() { return getLanguageString("GB_TXT_386"); }
    
    /**
     * Builds the key by appending ident to GB_TXT_PROFILE_. The result is case sensitive, so ident
     * abc reads GB_TXT_PROFILE_abc and ABC reads a different entry. A null ident is concatenated
     * as the text null. The fallback is whatever LanguageDefaultConstants holds for the built key.
     */
    public static String getProfileAccountWithType(String ident){ return getLanguageString("GB_TXT_PROFILE_" + ident); }
    /**
     * The fixed getters below reach the same GB_TXT_PROFILE_ keys with lowercase suffixes, so
     * getProfileAccountWithType returns the same text only when it is given the same lowercase
     * ident.
     */
    public static String getProfileWhatsapp(){ return getLanguageString("GB_TXT_PROFILE_whatsapp"); }
    public static String getProfileWhatsappError(){ return getLanguageString("GB_TXT_PROFILE_WHATSAPP_ERROR"); }
    public static String getProfileSnapchat(){ return getLanguageString("GB_TXT_PROFILE_snapchat"); }
    public static String getProfileTiktok(){ return getLanguageString("GB_TXT_PROFILE_tiktok"); }
    public static String getProfileYoutube(){ return getLanguageString("GB_TXT_PROFILE_youtube"); }
    
    
    /**
     * Same key-building scheme with the prefix GB_TXT_USERS_: ident abc reads GB_TXT_USERS_abc. A
     * built key absent from both the document and the default map yields whatever the map gives
     * for it.
     */
    public static String getTabText(String ident){return getLanguageString("GB_TXT_USERS_" + ident); }
    
    /**
     * Same in effect as getLanguageString(keyname, defaultValue): it reads the cached current
     * document with the given key and the caller's fallback.
     */
    public static String getLanguageByKey(String keyname, String defaultValue){ return getString(getCurrentLanguage(), keyname, defaultValue);}
    
    /**
     * An ordinary fixed lookup of GB_TXT_213, despite sitting after the key-building helpers.
     */
    public static String getNextStep(){ return getLanguageString("GB_TXT_213"); }

    
    /**
     * There are thirteen fixed keys, GB_TXT_PUSH_FAKE_1 to GB_TXT_PUSH_FAKE_13, with one getter
     * per number. No indexed accessor exists, so callers choose the getter for the number they
     * need.
     */
    public static String getFakeText1(){ return getLanguageString("GB_TXT_PUSH_FAKE_1"); }
    public static String getFakeText2(){ return getLanguageString("GB_TXT_PUSH_FAKE_2"); }
    public static String getFakeText3(){ return getLanguageString("GB_TXT_PUSH_FAKE_3"); }
    public static String getFakeText4(){ return getLanguageString("GB_TXT_PUSH_FAKE_4"); }
    public static String getFakeText5(){ return getLanguageString("GB_TXT_PUSH_FAKE_5"); }
    public static String getFakeText6(){ return getLanguageString("GB_TXT_PUSH_FAKE_6"); }
    public static String getFakeText7(){ return getLanguageString("GB_TXT_PUSH_FAKE_7"); }
    public static String getFakeText8(){ return getLanguageString("GB_TXT_PUSH_FAKE_8"); }
    public static String getFakeText9(){ return getLanguageString("GB_TXT_PUSH_FAKE_9"); }
    public static String getFakeText10(){ return getLanguageString("GB_TXT_PUSH_FAKE_10"); }
    public static String getFakeText11(){ return getLanguageString("GB_TXT_PUSH_FAKE_11"); }
    public static String getFakeText12(){ return getLanguageString("GB_TXT_PUSH_FAKE_12"); }
    public static String getFakeText13(){ return getLanguageString("GB_TXT_PUSH_FAKE_13"); }

    
    
    /**
     * getCommentsTitle reads CODE_COMMENT, outside the GB_TXT series; the next two getters read
     * GB_TXT_336 and GB_TXT_337.
     */
    public static String getCommentsTitle() { return getLanguageString("CODE_COMMENT"); }
    public static String getNoComments() { return getLanguageString("GB_TXT_336"); }
    public static String getPageNotFound() { return getLanguageString("GB_TXT_337"); }
    
    /**
     * getCountry and getSavePassword read GB_TXT_343 and GB_TXT_351 as plain strings.
     */
    public static String getCountry() { return getLanguageString("GB_TXT_343"); }
    public static String getSavePassword() { return getLanguageString("GB_TXT_351"); }

    /**
     * getRecommendAppText reads GB_TXT_356, an entry separate from GB_SETTINGS_3 behind
     * getRecommendApp.
     */
    public static String getRecommendAppText() { return getLanguageString("GB_TXT_356"); }
    /**
     * Fills [KEYWORDS] with the given text through String.replace, which swaps every occurrence
     * literally, with no regex. Example: a template "No result for [KEYWORDS]" with keywords
     * "jazz" gives "No result for jazz". In key mode the lookup returns GB_TXT_357, which contains
     * no marker, so the key comes back unchanged.
     */
    public static String getSearchNoResults(String keywords) { return getLanguageString("GB_TXT_357").replace("[KEYWORDS]", keywords); }
    public static String getSearchSomething() { return getLanguageString("GB_TXT_358"); }
    public static String getRecentSearchTitle() { return getLanguageString("GB_TXT_359"); }
    public static String getUserSearchApply() { return getLanguageString("GB_TXT_361"); }
    public static String getUserSearchClear() { return getLanguageString("GB_TXT_364"); }
    public static String getNoSpecialCharactersAndSpacesAllowed() { return getLanguageString("GB_TXT_367"); }
    public static String getFavoriteDeleted() { return getLanguageString("GB_TXT_368"); }
    public static String getNewsletterSubscriptionSuccess() { return getLanguageString("GB_TXT_372"); }
    public static String getNewsletterSubscriptionFailed() { return getLanguageString("GB_TXT_373"); }
    public static String getNewsletterAlreadySubscribed() { return getLanguageString("GB_TXT_374"); }
    public static String getReply() { return getLanguageString("GB_TXT_370"); }
    
    /**
     * These two getters have no get prefix and start with a capital letter. They read GB_TXT_387
     * and GB_TXT_388 like the others.
     */
    public static String ContinueWithFacebook() { return getLanguageString("GB_TXT_387"); }
    public static String ContinueWithTwitter() { return getLanguageString("GB_TXT_388"); }
    /**
     * getSigninWithApple and getUserDoNeeded read named keys instead of numbered ones, with the
     * same fallback path.
     */
    public static String getSigninWithApple() { return getLanguageString("GB_TXT_SIGNIN_APPLE"); }
    public static String getUserDoNeeded() { return getLanguageString("GB_TXT_USER_DO_NEEDED"); }
    
    /**
     * Notification category labels GB_TXT_418 to GB_TXT_420, then the rating popup text
     * GB_TXT_424.
     */
    public static String getNotifNoCategorie() { return getLanguageString("GB_TXT_418"); }
    public static String getNotifMedia() { return getLanguageString("GB_TXT_419"); }
    public static String getNotifMessages() { return getLanguageString("GB_TXT_420"); }
    public static String getContactUsRatingPopup() { return getLanguageString("GB_TXT_424"); }
    
    public static String getEventStartDayEndDay() { return getLanguageString("GB_TXT_434"); }
    
    /**
     * Form confirmation texts use descriptive key names, GB_FORM_CONFIRM_TEXT and
     * GB_FORM_CONFIRM_BUTTON_TEXT.
     */
    public static String getFormConfirmText() { return getLanguageString("GB_FORM_CONFIRM_TEXT"); }
    public static String getFormButtonConfirmText() { return getLanguageString("GB_FORM_CONFIRM_BUTTON_TEXT"); }
    
    /**
     * The single getters that follow each read one numbered key, GB_TXT_577, GB_TXT_579,
     * GB_TXT_583 and GB_TXT_584, with no substitution.
     */
    public static String getSpamReportConfirmation() { return getLanguageString("GB_TXT_577"); }
    
    public static String getApplicationNotInstalledPopup() { return getLanguageString("GB_TXT_579"); }
    
    public static String getReturnToHomePage() { return getLanguageString("GB_TXT_583"); }
    
    public static String getFormUserMaxAnswers() { return getLanguageString("GB_TXT_584"); }
    
    /**
     * Static sleep-mode texts. The countdown pieces below are assembled from several keys.
     */
    public static String getLivePlusSleepModeText() { return getLanguageString("GB_LIVEPLUS_SLEEPMODE_TEXT"); }
    /**
     * Builds the countdown in three replaces, in this order: [HOURS] takes the hours piece only
     * when hours > 0 and otherwise becomes empty; [MINUTES] does the same with minutes; [SECONDS]
     * always takes the seconds piece, even for 0. Example: (0, 5, 3) removes [HOURS], puts the
     * minutes template with 5 into [MINUTES] and the seconds template with 3 into [SECONDS]. Text
     * inserted by an earlier step is scanned by the later replaces. One call performs up to four
     * lookups.
     */
    public static String getLivePlusSleepModeCountDown(int hours, int minutes, int seconds) { return getLanguageString("GB_LIVEPLUS_SLEEPMODE_COUNTDOWN").replace("[HOURS]",  hours > 0 ? getLivePlusSleepModeCountDownHours(hours) : "").replace("[MINUTES]", minutes > 0 ? getLivePlusSleepModeCountDownMinutes(minutes) : "").replace("[SECONDS]", getLivePlusSleepModeCountDownSeconds(seconds)); }
    /**
     * [X] becomes the decimal text of number, so 2 becomes "2". The same unit template serves 1
     * and larger counts, so any singular or plural wording belongs to the translation.
     */
    public static String getLivePlusSleepModeCountDownHours(int number) { return getLanguageString("GB_LIVEPLUS_SLEEPMODE_COUNTDOWN_HOURS").replace("[X]", String.valueOf(number)); }
    public static String getLivePlusSleepModeCountDownMinutes(int number) { return getLanguageString("GB_LIVEPLUS_SLEEPMODE_COUNTDOWN_MINUTES").replace("[X]", String.valueOf(number)); }
    public static String getLivePlusSleepModeCountDownSeconds(int number) { return getLanguageString("GB_LIVEPLUS_SLEEPMODE_COUNTDOWN_SECONDS").replace("[X]", String.valueOf(number)); }
    /**
     * Sleep-mode buttons and notices read named GB_LIVEPLUS_SLEEPMODE keys and take no arguments.
     */
    public static String getLivePlusSleepModeWillTurnOff() { return getLanguageString("GB_LIVEPLUS_SLEEPMODE_WILL_TURN_OFF"); }
    public static String getLivePlusSleepModeStopSleepMode() { return getLanguageString("GB_LIVEPLUS_SLEEPMODE_STOP_SLEEPMODE"); }
    public static String getLivePlusSleepModeTurnOff() { return getLanguageString("GB_LIVEPLUS_SLEEPMODE_TURN_OFF"); }
    public static String getLivePlusSleepModeStartSleepMode() { return getLanguageString("GB_LIVEPLUS_SLEEPMODE_START_SLEEPMODE"); }
    
    /**
     * Card entry labels for checkout, each a fixed GBCOMMERCE_CHECKOUT_CARD key.
     */
    public static String getShopCardCVC() { return getLanguageString("GBCOMMERCE_CHECKOUT_CARD_CVC"); }
    public static String getShopCardExpiry() { return getLanguageString("GBCOMMERCE_CHECKOUT_CARD_EXPIRATION"); }
    public static String getShopCardNumber() { return getLanguageString("GBCOMMERCE_CHECKOUT_CARD_NUMBER"); }
    public static String getShopCardOwnerName() { return getLanguageString("GBCOMMERCE_CHECKOUT_CARD_OWNER_NAME"); }
    public static String getShopCardRegister() { return getLanguageString("GBCOMMERCE_CHECKOUT_CARD_REGISTER"); }
    public static String getCommerceFilter() { return getLanguageString("GBCOMMERCE_FILTER_SIDE_TITLE"); }
    /**
     * [X] receives maxlen as decimal text: with maxlen 50, "at most [X] characters" becomes "at
     * most 50 characters". The number is only inserted; no length is measured here.
     */
    public static String getFieldLengthError(int maxlen) { return getLanguageString("GBGENERIC_FIELD_LENGTH_ERROR").replace("[X]", String.valueOf(maxlen)); }
    /**
     * Same pattern as getFieldLengthError, reading GBCOMMERCE_PASSWORD_LENGTH_ERROR. In key mode
     * the key has no [X], so the key is returned as is.
     */
    public static String getPasswordLengthError(int maxlen) { return getLanguageString("GBCOMMERCE_PASSWORD_LENGTH_ERROR").replace("[X]", String.valueOf(maxlen)); }
    
    /**
     * Commerce profile labels. Several keys carry a GBCOMMERCE_SHOP_PROFILE or GBCOMMERCE_COMMERCE
     * prefix instead of GBCOMMERCE_PROFILE, so copy the exact key when adding one.
     */
    public static String getProfileAddAdress() { return getLanguageString("GBCOMMERCE_PROFILE_ADD_ADDRESS"); }
    public static String getProfileAddCard() { return getLanguageString("GBCOMMERCE_PROFILE_ADD_CARD"); }
    public static String getProfileContactUs() { return getLanguageString("GBCOMMERCE_PROFILE_CONTACT_US"); }
    public static String getProfileHello() { return getLanguageString("GBCOMMERCE_PROFILE_HELLO"); }
    public static String getProfileInfosUpdated() { return getLanguageString("GBCOMMERCE_PROFILE_INFOS_UPDATED_SUCCESS"); }
    public static String getProfileMyAddresses() { return getLanguageString("GBCOMMERCE_PROFILE_MY_ADDRESSES"); }
    public static String getProfileMyCards() { return getLanguageString("GBCOMMERCE_PROFILE_MY_CARDS"); }
    public static String getProfileMyInfo() { return getLanguageString("GBCOMMERCE_PROFILE_MY_INFORMATIONS"); }
    public static String getProfileMyOrders() { return getLanguageString("GBCOMMERCE_PROFILE_MY_ORDERS"); }
    public static String getProfileMyWishlist() { return getLanguageString("GBCOMMERCE_PROFILE_MY_WISHLIST"); }
    public static String getProfileNewAddress() { return getLanguageString("GBCOMMERCE_PROFILE_NEW_ADDRESS"); }
    public static String getProfileNewCard() { return getLanguageString("GBCOMMERCE_PROFILE_NEW_CARD"); }
    public static String getProfileNoCard() { return getLanguageString("GBCOMMERCE_PROFILE_NO_CARD"); }
    public static String getShopProfileAddressSave() { return getLanguageString("GBCOMMERCE_SHOP_PROFILE_ADDRESS_SAVE"); }
    public static String getShopProfileInfoSave() { return getLanguageString("GBCOMMERCE_SHOP_PROFILE_INFOS_SAVE"); }
    public static String getShopProfileNoAddress() { return getLanguageString("GBCOMMERCE_SHOP_PROFILE_NO_ADDRESS"); }
    public static String getShopProfileNoOrders() { return getLanguageString("GBCOMMERCE_SHOP_PROFILE_NO_ORDERS"); }
    public static String getShopVatNumber() { return getLanguageString("GBCOMMERCE_COMMERCE_VAT"); }
    public static String getShopCompany() { return getLanguageString("GBCOMMERCE_COMMERCE_COMPANY"); }
    public static String getShopFirstName() { return getLanguageString("GBCOMMERCE_FIRST_NAME"); }
    public static String getShopLastName() { return getLanguageString("GBCOMMERCE_LAST_NAME"); }
    public static String getShopPhoneNumber() { return getLanguageString("GBCOMMERCE_COMMERCE_PHONE_NUMBER"); }
    public static String getShopBirthday() { return getLanguageString("GBCOMMERCE_COMMERCE_BIRTHDAY"); }
    public static String getShopChangePassword() { return getLanguageString("GBCOMMERCE_COMMERCE_CHANGE_PASSWORD"); }
    public static String getShopConfirmPassword() { return getLanguageString("GBCOMMERCE_COMMERCE_CONFIRM_PASSWORD"); }
    public static String getShopConnect() { return getLanguageString("GBCOMMERCE_COMMERCE_CONNECT"); }
    public static String getShopNewPassword() { return getLanguageString("GBCOMMERCE_COMMERCE_NEW_PASSWORD"); }
    public static String getShopInvalidEmailError() { return getLanguageString("GBCOMMERCE_INVALID_EMAIL_ERROR"); }
    public static String getShopLoginPassword() { return getLanguageString("GBCOMMERCE_COMMERCE_LOGIN_PASSWORD"); }
    
    /**
     * Commerce validation and payment error texts, one fixed key each. getShopErrorGeneric below
     * is the only one that takes an error code.
     */
    public static String getShopErrorCardInvalid() { return getLanguageString("GBCOMMERCE_ERROR_CARD_INVALID"); }
    public static String getShopErrorEmailRequired() { return getLanguageString("GBCOMMERCE_ERROR_EMAIL_REQUIRED"); }
    public static String getShopErrorFirstnameRequired() { return getLanguageString("GBCOMMERCE_ERROR_FIRST_NAME_REQUIRED"); }
    
    /**
     * Chooses between a dedicated message and a generic one based on the error code text. Only the
     * integer 2016 is special. Examples: "2016", "+2016" and "02016" all parse to 2016 and return
     * the no-delivery-slot message. "500" skips the special case. "E12" throws
     * NumberFormatException, which is logged, and then yields the generic text with [ERR_CODE]
     * replaced by "E12".
     */
    public static String getShopErrorGeneric(String ident) { 
    	// The parse sits inside try because ident is arbitrary caller text. Utils.isStringValid
    	// screens it before Integer.parseInt runs.
    	try{
    		// error code 2016: no delivery slot available
    		if(Utils.isStringValid(ident) && Integer.parseInt(ident) == 2016)
    			return getShopErrorNoDeliverySlotsAvailable();
		} catch (Exception e) {
            // A failed parse is logged at error level but does not end the method; control falls
            // through to the generic message.
            GBLog.e(TAG, e.getMessage(), e);
		}
        // Reached for every code other than 2016, including codes that failed to parse. The code
        // is inserted exactly as received.
        return getLanguageString("GBCOMMERCE_ERROR_GENERIC").replace("[ERR_CODE]", ident);
    }

    /**
     * Remaining error texts are fixed lookups. getShopErrorNoDeliverySlotsAvailable is also the
     * result getShopErrorGeneric returns for code 2016.
     */
    public static String getShopErrorLastnameRequired() { return getLanguageString("GBCOMMERCE_ERROR_LAST_NAME_REQUIRED"); }
    public static String getShopErrorPaymentFailed() { return getLanguageString("GBCOMMERCE_ERROR_PAYMENT_FAILED"); }
    public static String getShopErrorPaymentAuthRequired() { return getLanguageString("GBCOMMERCE_ERROR_PAYMENT_AUTH_REQUIRED"); }
    public static String getShopErrorPaymentCardDeclined() { return getLanguageString("GBCOMMERCE_ERROR_PAYMENT_CARD_DECLINED"); }
    public static String getShopErrorPaymentAuthFailed() { return getLanguageString("GBCOMMERCE_ERROR_PAYMENT_AUTH_FAILED"); }
    public static String getShopErrorPaymentNotFound() { return getLanguageString("GBCOMMERCE_ERROR_PAYMENT_NOT_FOUND"); }
    public static String getShopErrorProductNotFound() { return getLanguageString("GBCOMMERCE_ERROR_PRODUCT_NOT_FOUND"); }
    public static String getShopErrorPromoCodeInvalid() { return getLanguageString("GBCOMMERCE_ERROR_PROMO_CODE_INVALID"); }
    public static String getShopErrorRetry() { return getLanguageString("GBCOMMERCE_ERROR_RETRY"); }
    public static String getShopErrorTosRequired() { return getLanguageString("GBCOMMERCE_ERROR_TOS_REQUIRED"); }
    public static String getShopErrorWrongCardPayment() { return getLanguageString("GBCOMMERCE_ERROR_WRONG_CARD_FOR_PAYMENT"); }
    public static String getShopErrorDeliverySlostRequired() { return getLanguageString("GBCOMMERCE_ERROR_DELIVERY_SLOT_REQUIRED"); }
    public static String getShopErrorNoDeliverySlotsAvailable() { return getLanguageString("GBCOMMERCE_ERROR_DELIVERY_NO_SLOTS_AVAILABLE"); }
    
    /**
     * Login, password and signup labels for the commerce flow. These read GBCOMMERCE keys and are
     * separate from the GB_TXT login texts and the GB_LOGIN_V3 texts.
     */
    public static String getShopErrorFieldRequired() { return getLanguageString("GBCOMMERCE_FIELD_REQUIRED_ERROR"); }
    public static String getShopForgotPassword() { return getLanguageString("GBCOMMERCE_COMMERCE_FORGOT_PASSWORD"); }
    public static String getShopForgotPasswordDescription() { return getLanguageString("GBCOMMERCE_COMMERCE_FORGOT_PASSWORD_DESCRIPTION"); }
    public static String getShopLoginEmail() { return getLanguageString("GBCOMMERCE_COMMERCE_LOGIN_MAIL"); }
    public static String getShopLoginNotYetRegistered() { return getLanguageString("GBCOMMERCE_COMMERCE_LOGIN_NOT_YET_REGISTERED"); }
    public static String getShopLoginPrivacy() { return getLanguageString("GBCOMMERCE_COMMERCE_LOGIN_PRIVACY"); }
    public static String getShopLoginRegister() { return getLanguageString("GBCOMMERCE_COMMERCE_LOGIN_REGISTER"); }
    public static String getShopLoginSignup() { return getLanguageString("GBCOMMERCE_COMMERCE_LOGIN_SIGNUP"); }
    public static String getShopLoginTerms() { return getLanguageString("GBCOMMERCE_COMMERCE_LOGIN_TERMS"); }
    public static String getShopLogin() { return getLanguageString("GBCOMMERCE_COMMERCE_LOGIN_TITLE"); }
    public static String getShopLoginTos() { return getLanguageString("GBCOMMERCE_COMMERCE_LOGIN_TOS"); }
    public static String getShopSuccessSendPassword() { return getLanguageString("GBCOMMERCE_COMMERCE_SUCCESS_SEND_PASSWORD"); }
    public static String getShopChangePasswordSuccess() { return getLanguageString("GBCOMMERCE_CHANGE_PASSWORD_SUCCESS"); }
    public static String getShopPasswordMustBeDifferent() { return getLanguageString("GBCOMMERCE_PASSWORD_MUST_BE_DIFFERENT"); }
    
    
    /**
     * Product listing and detail texts. getCommerceProductNoStock and getCommerceDetailsNoStock
     * read different keys, DETAILS_OUT_OF_STOCK and DETAILS_NO_STOCK.
     */
    public static String getCommerceFilterSeeResults() { return getLanguageString("GBCOMMERCE_FILTER_SEE_RESULTS"); }
    public static String getCommerceFilterNoResults() { return getLanguageString("GBCOMMERCE_FILTER_NO_RESULTS"); }
    public static String getCommerceProductNoStock() { return getLanguageString("GBCOMMERCE_DETAILS_OUT_OF_STOCK"); }
    public static String getCommerceSimilarProducts() { return getLanguageString("GBCOMMERCE_DETAILS_SIMILAR_PRODUCTS"); }
    public static String getCommerceDetailsAddToCart() { return getLanguageString("GBCOMMERCE_DETAILS_ADD_TO_CART"); }
    public static String getCommerceDetailsQuantity() { return getLanguageString("GBCOMMERCE_DETAILS_QUANTITY"); }
    public static String getCommerceDetailsInsertQuantity() { return getLanguageString("GBCOMMERCE_DETAILS_INSERT_QUANTITY"); }
    public static String getCommerceDetailsNoStock() { return getLanguageString("GBCOMMERCE_DETAILS_NO_STOCK"); }
    public static String getCommerceDetailsInvalidQuantity() { return getLanguageString("GBCOMMERCE_DETAILS_INVALID_QUANTITY"); }
    public static String getCommerceWidgetSeeAllProducts() { return getLanguageString("GBCOMMERCE_COMMERCE_SEE_ALL"); }
    
    /**
     * getCameraPermissionMustBeGranted returns the GENERAL_PERMISSION_CAMERA_MUST_BE_GRANTED text
     * only; no permission state is read.
     */
    public static String getCameraPermissionMustBeGranted() { return getLanguageString("GENERAL_PERMISSION_CAMERA_MUST_BE_GRANTED"); }
    
    
    /**
     * One getter per order status key, with separate LOCALPICKUP variants. Nothing here maps a
     * status value to a getter, so the caller picks the right one.
     */
    public static String getCommerceOrderStatusCancelled() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_CANCELLED"); }
    public static String getCommerceOrderStatusDelivered() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_DELIVERED"); }
    public static String getCommerceOrderStatusDeliveredLocalPickup() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_DELIVERED_LOCALPICKUP"); }
    public static String getCommerceOrderStatusExpired() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_EXPIRED"); }
    public static String getCommerceOrderStatusFulfilled() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_FULFILLED"); }
    public static String getCommerceOrderStatusFulfilledLocalPickup() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_FULFILLED_LOCALPICKUP"); }
    public static String getCommerceOrderStatusOngoing() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_ONGOING"); }
    public static String getCommerceOrderStatusPaid() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_PAID"); }
    public static String getCommerceOrderStatusPending() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_PENDING"); }
    public static String getCommerceOrderStatusPendingLocalPickup() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_PENDING_LOCALPICKUP"); }
    public static String getCommerceOrderStatusRecovered() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_RECOVERED"); }
    public static String getCommerceOrderStatusRefund() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_REFUND"); }
    public static String getCommerceOrderStatusOfflinePayment() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_OFFLINE_PAYMENT"); }
    public static String getCommerceOrderStatusDelivering() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDER_STATUS_DELIVERING"); }

    /**
     * getProfileContinueShopping reads GBCOMMERCE_COMMERCE_CONTINUE_SHOPPING despite its Profile
     * prefix.
     */
    public static String getProfileContinueShopping() { return getLanguageString("GBCOMMERCE_COMMERCE_CONTINUE_SHOPPING"); }
    
    /**
     * Payment-type labels, one fixed key each. No payment value is matched here, so the caller
     * selects the label.
     */
    public static String getCommerceOrderPaymentType() { return getLanguageString("GBCOMMERCE_ORDERS_PAYMENTTYPE"); }
    public static String getCommerceOrderPaymentOneClick() { return getLanguageString("GBCOMMERCE_ORDERS_PAYMENTTYPE_ONECLICK"); }
    public static String getCommerceOrderPaymentStripeNoCb() { return getLanguageString("GBCOMMERCE_ORDERS_PAYMENTTYPE_STRIPE_NOCB"); }
    public static String getCommerceOrderPaymentStripeCb() { return getLanguageString("GBCOMMERCE_ORDERS_PAYMENTTYPE_STRIPE_CB"); }
    public static String getCommerceOrderPaymentStripeCbThreeDSecure() { return getLanguageString("GBCOMMERCE_ORDERS_PAYMENTTYPE_STRIPE_CB_THREE_D_SECURE"); }
    public static String getCommerceOrderPaymentPaypal() { return getLanguageString("GBCOMMERCE_ORDERS_PAYMENTTYPE_PAYPAL"); }
    public static String getCommerceOrderPaymentSandbox() { return getLanguageString("GBCOMMERCE_ORDERS_PAYMENTTYPE_SANDBOX"); }
    public static String getCommerceOrderPaymentMercado() { return getLanguageString("GBCOMMERCE_ORDERS_PAYMENTTYPE_MERCADO"); }
    public static String getCommerceOrderPaymentOffline() { return getLanguageString("GBCOMMERCE_ORDERS_PAYMENTTYPE_OFFLINE"); }
    public static String getCommerceOrderCustomerNoteTitle() { return getLanguageString("GBCOMMERCE_ORDERS_ADDITIONALNOTE_TITLE"); }
    public static String getCommerceOrderShippingMode() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDERS_SHIPPING_MODE"); }
    public static String getCommerceOrderBillingAdress() { return getLanguageString("GBCOMMERCE_CHECKOUT_BILLING_ADDRESS_SUBTITLE"); }
    public static String getCommerceOrderShippinggAdress() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_ADDRESS_SUBTITLE"); }
    public static String getCommerceCheckoutSubtotal() { return getLanguageString("GBCOMMERCE_CHECKOUT_SUBTOTAL"); }
    public static String getCommerceCheckoutAddAddress() { return getLanguageString("GBCOMMERCE_CHECKOUT_ADD_ADDRESS"); }
    public static String getCommerceCheckoutAddCard() { return getLanguageString("GBCOMMERCE_CHECKOUT_ADD_CARD"); }
    
    /**
     * Order list labels. The see-bill, receipt, tracking and instructions getters return button
     * text only and build no link.
     */
    public static String getCommerceOrdersTotal() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDERS_TOTAL"); }
    public static String getCommerceOrdersDate() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDERS_DATE"); }
    public static String getCommerceOrdersBill() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDERS_SEE_BILL"); }
    public static String getCommerceOrdersReceipt() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDERS_SEE_RECEIPT"); }
    public static String getCommerceOrdersTrackOrder() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDERS_SEE_TRACKING"); }
    public static String getCommerceOrdersBuyAgain() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDERS_BUY_AGAIN"); }
    public static String getCommerceOrdersSeeInstructions() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDERS_SEE_INSTRUCTIONS"); }
    
    /**
     * Bag texts. getCommerceBagAlertNoStock and getCommerceBagAlertNoStockAtAll read two distinct
     * keys for the partial and the complete case.
     */
    public static String getCommerceDetailsAddToCartSuccess() { return getLanguageString("GBCOMMERCE_DETAILS_ADD_TO_CART_SUCCESS"); }
    public static String getCommerceDetailsAddToCartFailed() { return getLanguageString("GBCOMMERCE_DETAILS_ADD_TO_CART_FAIL"); }
    public static String getCommerceBagSubtotal() { return getLanguageString("GBCOMMERCE_BAG_SUBTOTAL"); }
    public static String getCommerceBagShippingCost() { return getLanguageString("GBCOMMERCE_BAG_SHIPPING_COST"); }
    public static String getCommerceBagEmptyTitle() { return getLanguageString("GBCOMMERCE_BAG_EMPTY_TITLE"); }
    public static String getCommerceBagEmptyBaseline() { return getLanguageString("GBCOMMERCE_BAG_EMPTY_BASELINE"); }
    public static String getCommerceBagEmptyDeleteItem() { return getLanguageString("GBCOMMERCE_BAG_DELETE_ITEM"); }
    public static String getCommerceBagAlertNoStock() { return getLanguageString("GBCOMMERCE_BAG_ALERT_NO_STOCK"); }
    public static String getCommerceBagAlertNoStockAtAll() { return getLanguageString("GBCOMMERCE_BAG_ALERT_NO_STOCK_AT_ALL"); }
    public static String getCommerceBagAlertQuantity() { return getLanguageString("GBCOMMERCE_BAG_ALERT_QUANTITY"); }
    public static String getCommerceBagEmptyStartShopping() { return getLanguageString("GBCOMMERCE_BAG_START_SHOPPING"); }
    public static String getCommerceBagCheckout() { return getLanguageString("GBCOMMERCE_BAG_CHECKOUT"); }
    public static String getCommerceBagOutOfStock() { return getLanguageString("GBCOMMERCE_BAG_OUT_OF_STOCK"); }
    public static String getCommerceBagSeeBag() { return getLanguageString("GBCOMMERCE_BAG_SEE_BAG"); }
    public static String getCommerceCheckoutCheckout() { return getLanguageString("GBCOMMERCE_CHECKOUT_CHECKOUT"); }
    public static String getCommerceCheckoutOrder() { return getLanguageString("GBCOMMERCE_CHECKOUT_ORDER"); }
    public static String getCommerceCheckoutOrderDetail() { return getLanguageString("GBCOMMERCE_CHECKOUT_ORDER_DETAIL"); }
    /**
     * getCommerceCheckoutOrderSubtotal reads GBCOMMERCE_CHECKOUT_SUBTOTAL, the same key as
     * getCommerceCheckoutSubtotal, so both always return the same text.
     */
    public static String getCommerceCheckoutOrderSubtotal() { return getLanguageString("GBCOMMERCE_CHECKOUT_SUBTOTAL"); }
    public static String getCommerceCheckoutOrderShipping() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING"); }
    public static String getCommerceCheckoutOrderShippingTaxIncl() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_TAX_INCL"); }
    public static String getCommerceCheckoutTotal() { return getLanguageString("GBCOMMERCE_CHECKOUT_TOTAL"); }
    public static String getCommerceCheckoutPromotionLabel() { return getLanguageString("GBCOMMERCE_CHECKOUT_PROMO_LABEL"); }
    public static String getCommerceCheckoutTaxesIncl() { return getLanguageString("GBCOMMERCE_CHECKOUT_TAX_INCL"); }
    public static String getCommerceCheckoutTaxesExcl() { return getLanguageString("GBCOMMERCE_CHECKOUT_TAX_EXCL"); }
    public static String getCommerceCheckoutPromo() { return getLanguageString("GBCOMMERCE_CHECKOUT_PROMO"); }
    public static String getCommerceCheckoutEnterPromo() { return getLanguageString("GBCOMMERCE_CHECKOUT_PROMO_PLACEHOLDER"); }
    public static String getCommerceCheckoutApplyCode() { return getLanguageString("GBCOMMERCE_CHECKOUT_PROMO_APPLY"); }
    public static String getCommerceCheckoutShippingSubtitle() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_SUBTITLE"); }
    public static String getCommerceCheckoutPayment() { return getLanguageString("GBCOMMERCE_CHECKOUT_PAYMENT"); }
    public static String getCommerceCheckoutPaymentSubtitle() { return getLanguageString("GBCOMMERCE_CHECKOUT_PAYMENT_SUBTITLE"); }
    public static String getCommerceCheckoutPaymentEmptyMessage() { return getLanguageString("GBCOMMERCE_CHECKOUT_PAYMENT_METHODS_PLACEHOLDER"); }
    
    /**
     * The four unit words that getCommerceCheckoutDeliveryTime chooses from: singular and plural,
     * for days and for hours.
     */
    public static String getCommerceCheckoutDeliveryTimeDay() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_DAY"); }
    public static String getCommerceCheckoutDeliveryTimeDays() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_DAYS"); }
    public static String getCommerceCheckoutDeliveryTimeHour() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_HOUR"); }
    public static String getCommerceCheckoutDeliveryTimeHours() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_HOURS"); }
    
    /**
     * Returns the unit word for a delivery time. plural picks the plural templates, then type
     * picks hours or days. Any type other than HOURS, null included, yields the day word. Example:
     * (HOURS, true) gives the GBCOMMERCE_CHECKOUT_SHIPPING_HOURS text, and a non-HOURS type with
     * false gives the GBCOMMERCE_CHECKOUT_SHIPPING_DAY text.
     */
    public static String getCommerceCheckoutDeliveryTime(GBShippingMethod.DeliveryTimeType type, boolean plural) { 
    	// Both templates are looked up before type is tested, so each call reads two entries and
    	// discards one.
    	final String hourTemplate = plural ? getCommerceCheckoutDeliveryTimeHours() : getCommerceCheckoutDeliveryTimeHour();
    	final String dayTemplate = plural ? getCommerceCheckoutDeliveryTimeDays() : getCommerceCheckoutDeliveryTimeDay();
    	return type == GBShippingMethod.DeliveryTimeType.HOURS ? hourTemplate : dayTemplate;
    }
    
    /**
     * Fills [MIN] with min and [TIME] with the unit word, using the plural only when min > 1.
     * Example: min 3 gives the plural word, while min 1 and min 0 both get the singular word.
     */
    public static String getCommerceCheckoutDeliveryMinShipping(int min, GBShippingMethod.DeliveryTimeType type) { 
    	return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_MIN_SHIPPING").replace("[MIN]", ""+min).replace("[TIME]",getCommerceCheckoutDeliveryTime(type, min > 1)); 
    }
    
    /**
     * Mirror of the minimum form for [MAX]: plurality follows max > 1, so max 2 in hours gives the
     * plural hour word.
     */
    public static String getCommerceCheckoutDeliveryMaxShipping(int max, GBShippingMethod.DeliveryTimeType type) { 
    	return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_MAX_SHIPPING").replace("[MAX]", ""+max).replace("[TIME]",getCommerceCheckoutDeliveryTime(type, max > 1)); 
    }
    
    /**
     * Both bounds are inserted, but plurality follows max only. (1, 3, HOURS) uses the plural hour
     * word because 3 > 1, and (0, 1, HOURS) uses the singular. The replaces run [MIN], [MAX],
     * [TIME]; the inserted digits contain no brackets, so a later replace cannot alter them.
     */
    public static String getCommerceCheckoutDeliveryMinMaxShipping(int min, int max, GBShippingMethod.DeliveryTimeType type) { 
    	return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_MIN_MAX_SHIPPING").replace("[MIN]", ""+min).replace("[MAX]", ""+max).replace("[TIME]",getCommerceCheckoutDeliveryTime(type, max > 1)); 
    }
    
    /**
     * Shipping-type labels and shipping placeholders are fixed lookups with no marker filling.
     */
    public static String getCommerceCheckoutShippingTypeShipping() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_TYPE_SHIPPING"); }
    public static String getCommerceCheckoutShippingTypeZipcode() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_TYPE_ZIPCODE"); }
    public static String getCommerceCheckoutShippingTypeStorePickup() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_TYPE_STOREPICKUP"); }
    
    public static String getCommerceCheckoutShippingPlaceholderUnavailable() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_PLACEHOLDER_UNAVAILABLE"); }
    public static String getCommerceCheckoutShippingPlaceholderUnfilled() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIPPING_PLACEHOLDER_UNFILLED"); }

    /**
     * getCommerceCheckoutProceed and getCommerceCheckoutValidateOrder read two distinct keys, for
     * the proceed button and the validate button.
     */
    public static String getCommerceCheckoutProceed() { return getLanguageString("GBCOMMERCE_CHECKOUT_PROCEED"); }
    public static String getCommerceCheckoutValidateOrder() { return getLanguageString("GBCOMMERCE_CHECKOUT_VALIDATE_ORDER"); }

    /**
     * Checkout form texts. getCommerceCheckoutTerms and getCommerceCheckoutTermsLogged read
     * separate keys, so the terms wording can differ between the two variants.
     */
    public static String getCommerceCheckoutInformations() { return getLanguageString("GBCOMMERCE_CHECKOUT_INFORMATIONS"); }
    public static String getCommerceCheckoutBillDifferent() { return getLanguageString("GBCOMMERCE_CHECKOUT_BILL_DIFFERENT"); }
    public static String getCommerceCheckoutShippingifferent() { return getLanguageString("GBCOMMERCE_CHECKOUT_SHIP_DIFFERENT"); }
    public static String getCommerceCheckoutCreateAccount() { return getLanguageString("GBCOMMERCE_CHECKOUT_CREATE_ACCOUNT"); }
    public static String getCommerceCheckoutDetails() { return getLanguageString("GBCOMMERCE_CHECKOUT_DETAIL"); }
    public static String getCommerceCheckoutAccountQuestion() { return getLanguageString("GBCOMMERCE_CHECKOUT_ACCOUNT_QUESTION"); }
    public static String getCommerceCheckoutTerms() { return getLanguageString("GBCOMMERCE_CHECKOUT_TERMS"); }
    public static String getCommerceCheckoutTermsLogged() { return getLanguageString("GBCOMMERCE_CHECKOUT_TERMS_LOGGED"); }
    public static String getCommerceCheckoutCreditCard() { return getLanguageString("GBCOMMERCE_CHECKOUT_CREDIT_CARD"); }
    public static String getCommerceCheckoutMercado() { return getLanguageString("GBCOMMERCE_CHECKOUT_MERCADO"); }
    public static String getCommerceCheckoutOfflinePayment() { return getLanguageString("GBCOMMERCE_CHECKOUT_OFFLINE_PAYMENT"); }
    public static String getCommerceCheckoutFakePayment() { return getLanguageString("GBCOMMERCE_CHECKOUT_FAKE_PAYMENT"); }
    public static String getCommerceCheckoutPaymentConfirmTitle() { return getLanguageString("GBCOMMERCE_CHECKOUT_PAYMENT_CONFIRMATION_TITLE"); }
    public static String getCommerceCheckoutPaymentConfirmSubtitle() { return getLanguageString("GBCOMMERCE_CHECKOUT_PAYMENT_CONFIRMATION_SUBTITLE"); }
    public static String getCommerceCheckoutPaymentConfirmText() { return getLanguageString("GBCOMMERCE_CHECKOUT_PAYMENT_CONFIRMATION_TEXT"); }
    public static String getCommerceCheckoutOfllinePaymentConfirmText() { return getLanguageString("GBCOMMERCE_CHECKOUT_PAYMENT_CONFIRMATION_OFFLINE_TEXT"); }
    public static String getCommerceCheckoutPaymentConfirmReturnHomeButton() { return getLanguageString("GBCOMMERCE_CHECKOUT_PAYMENT_CONFIRMATION_RETURN_HOME"); }
    public static String getCommerceCheckoutPaymentLoading() { return getLanguageString("GBCOMMERCE_CHECKOUT_PAYMENT_LOADING"); }
    public static String getCommerceCheckoutOneClickPay() { return getLanguageString("GBCOMMERCE_CHECKOUT_ONE_CLICK_ORDER"); }
    public static String getCommerceCheckoutFree() { return getLanguageString("GBCOMMERCE_CHECKOUT_FREE"); }
    public static String getCommerceCheckoutFreeFrom() { return getLanguageString("GBCOMMERCE_CHECKOUT_FREE_FROM"); }
    public static String getCommerceCheckoutCustomerNoteTitle() { return getLanguageString("GBCOMMERCE_CHECKOUT_ADDITIONALNOTE_TITLE"); }
    public static String getCommerceCheckoutCustomerNotePlaceholder() { return getLanguageString("GBCOMMERCE_CHECKOUT_ADDITIONALNOTE_PLACEHOLDER"); }

    /**
     * Delivery-slot selection texts. getCommerceOrderDeliverySlots below reads a different key
     * family, GBCOMMERCE_COMMERCE_ORDERS_DELIVERYSLOT.
     */
    public static String getCommerceCheckoutDeliverySlotsSubtitle() { return getLanguageString("GBCOMMERCE_CHECKOUT_DELIVERYSLOT_SUBTITLE"); }
    public static String getCommerceCheckoutDeliverySlotsSelectDay() { return getLanguageString("GBCOMMERCE_CHECKOUT_DELIVERYSLOT_SELECT_DAY"); }
    public static String getCommerceCheckoutDeliverySlotsSelectTimeSlot() { return getLanguageString("GBCOMMERCE_CHECKOUT_DELIVERYSLOT_SELECT_TIMESLOT"); }
    public static String getCommerceCheckoutDeliverySlotsUnavailablePlaceholder() { return getLanguageString("GBCOMMERCE_CHECKOUT_DELIVERYSLOT_PLACEHOLDER_UNAVAILABLE"); }
    
    /**
     * Product attachment and quick-buy labels, each a plain lookup.
     */
    public static String getCommerceProductSeeAttachment() { return getLanguageString("GBCOMMERCE_COMMERCE_PRODUCT_SEE_ATTACHMENT"); }
    public static String getCommerceQuickBuyLayerTitle() { return getLanguageString("GBCOMMERCE_QUICK_BUY_LAYER_TITLE"); }
    public static String getCommerceQuickBuyAddToCart() { return getLanguageString("GBCOMMERCE_QUICK_BUY_ADD_TO_CART"); }

    public static String getCommerceOrderDeliverySlots() { return getLanguageString("GBCOMMERCE_COMMERCE_ORDERS_DELIVERYSLOT"); }
    /**
     * Fills [DATE], [HOUR_START] and [HOUR_END] with the caller's already formatted strings;
     * nothing is parsed or formatted here. Example: ("Mon 3", "9:00", "11:00") with a template
     * "[DATE] [HOUR_START]-[HOUR_END]" gives "Mon 3 9:00-11:00".
     */
    public static String getCommerceOrderDeliveryTimeSlotDate(String date, String start, String end) { return getLanguageString("GBCOMMERCE_COMMERCE_ORDERS_DELIVERYSLOT_DATE").replace("[DATE]", date).replace("[HOUR_START]", start).replace("[HOUR_END]", end);  }

    /**
     * Delete-account confirmation texts for the commerce profile, distinct from the
     * GB_PROFILE_V3_EDIT_DELETE_ACCOUNT keys further down.
     */
    public static String getCommerceProfileInfosConfidentiality() { return getLanguageString("GBCOMMERCE_PROFILE_INFOS_CONFIDENTIALITY"); }
    public static String getCommerceProfileInfosDeleteAccount() { return getLanguageString("GBCOMMERCE_PROFILE_INFOS_DELETE_ACCOUNT"); }
    public static String getCommerceProfileInfosDeleteAccountConfirmCancel() { return getLanguageString("GBCOMMERCE_PROFILE_INFOS_DELETE_ACCOUNT_CONFIRM_CANCEL"); }
    public static String getCommerceProfileInfosDeleteAccountConfirmOk() { return getLanguageString("GBCOMMERCE_PROFILE_INFOS_DELETE_ACCOUNT_CONFIRM_OK"); }
    public static String getCommerceProfileInfosDeleteAccountConfirmSubtitle() { return getLanguageString("GBCOMMERCE_PROFILE_INFOS_DELETE_ACCOUNT_CONFIRM_SUBTITLE"); }
    public static String getCommerceProfileInfosDeleteAccountConfirmTitle() { return getLanguageString("GBCOMMERCE_PROFILE_INFOS_DELETE_ACCOUNT_CONFIRM_TITLE"); }

    
    /**
     * JOUR_1 to JOUR_7 are fixed keys with one getter each. No day index is mapped to them here,
     * and TODAY and TOMORROW follow as separate keys.
     */
    public static String getJour1() { return getLanguageString("JOUR_1"); }
    public static String getJour2() { return getLanguageString("JOUR_2"); }
    public static String getJour3() { return getLanguageString("JOUR_3"); }
    public static String getJour4() { return getLanguageString("JOUR_4"); }
    public static String getJour5() { return getLanguageString("JOUR_5"); }
    public static String getJour6() { return getLanguageString("JOUR_6"); }
    public static String getJour7() { return getLanguageString("JOUR_7"); }
    public static String getToday() { return getLanguageString("TODAY"); }
    public static String getTomorrow() { return getLanguageString("TOMORROW"); }
    
    /**
     * Link and connection error texts read GB_TXT_CHOOSE_APP, GB_TXT_CANT_OPEN_LINK and
     * GB_TXT_NO_CONNECTION_ERROR.
     */
    public static String getChooseAnApp(){ return getLanguageString("GB_TXT_CHOOSE_APP"); }
    public static String getCantOpenLink(){ return getLanguageString("GB_TXT_CANT_OPEN_LINK"); }
    public static String getNoConnectionError(){ return getLanguageString("GB_TXT_NO_CONNECTION_ERROR"); }
    
    /**
     * Update prompt texts: separate messages for mandatory and suggested updates, plus the two
     * button labels.
     */
    public static String getAppMandatoryUpdateMessage() { return getLanguageString("GB_TEXT_UPDATE_MANDATORY_MESSAGE"); }
    public static String getAppSuggestedUpdateMessage() { return getLanguageString("GB_TEXT_UPDATE_SUGGESTED_MESSAGE"); }
    public static String getAppHasUpdateLaterButton() { return getLanguageString("GB_TEXT_UPDATE_LATER_BUTTON"); }
    public static String getAppHasUpdateDownloadButton() { return getLanguageString("GB_TEXT_UPDATE_DOWNLOAD_BUTTON"); }
		
	/**
	 * getSslErrorMessage returns text only and checks no certificate.
	 */
	public static String getSslErrorMessage() {return getLanguageString("GB_TXT_SSL_NOTSECURE"); }
	
	public static String getAppleAuthStatusFailed() {return getLanguageString("APPLE_AUTHENTICATION_STATUS_FAILED_ERR"); }
	
	/**
	 * Newsletter widget texts. The terms text uses the default map, while the two placeholders
	 * below use a literal fallback.
	 */
	public static String getWidgetNewsletterTerms() {return getLanguageString("GB_WIDGET_NEWSLETTER_TOS_TEXT"); }
	/**
	 * The literal "Email" replaces the LanguageDefaultConstants entry as fallback, so a missing or
	 * rejected GB_WIDGET_NEWSLETTER_PLACEHOLDER shows "Email". In key mode the key is still
	 * returned instead.
	 */
	public static String getWidgetNewsLetterPlaceholder() { return getLanguageString("GB_WIDGET_NEWSLETTER_PLACEHOLDER", "Email"); }
	public static String getCommerceWidgetNewsLetterPlaceholder() { return getLanguageString("GBCOMMERCE_WIDGET_NEWSLETTER_PLACEHOLDER", "Email"); }

	/**
	 * Accessibility labels read GB_ACCESSIBILITY keys grouped by screen area. They return text
	 * only and attach nothing to any view.
	 */
	public static String getAccessibilityNavbarMenuButton() { return getLanguageString("GB_ACCESSIBILITY_NAVBAR_MENU_BUTTON"); }
	public static String getAccessibilityNavbarBackButton() { return getLanguageString("GB_ACCESSIBILITY_NAVBAR_BACK_BUTTON"); }
	public static String getAccessibilityNavbarMoreButton() { return getLanguageString("GB_ACCESSIBILITY_NAVBAR_MORE_BUTTON"); }
	
	/**
	 * Toolbar labels come in pairs where an action toggles, such as the add and remove favourites
	 * buttons and font minus and plus, each with its own key.
	 */
	public static String getAccessibilityToolbarShowButton() { return getLanguageString("GB_ACCESSIBILITY_TOOLBAR_SHOW_BUTTON"); }
	public static String getAccessibilityToolbarShareButton() { return getLanguageString("GB_ACCESSIBILITY_TOOLBAR_SHARE_BUTTON"); }
	public static String getAccessibilityToolbarCommentButton() { return getLanguageString("GB_ACCESSIBILITY_TOOLBAR_COMMENTS_BUTTON"); }
	public static String getAccessibilityToolbarAddFavesButton() { return getLanguageString("GB_ACCESSIBILITY_TOOLBAR_ADD_FAVES_BUTTON"); }
	public static String getAccessibilityToolbarRemoveFavesButton() { return getLanguageString("GB_ACCESSIBILITY_TOOLBAR_REMOVE_FAVES_BUTTON"); }
	public static String getAccessibilityToolbarFontMinusButton() { return getLanguageString("GB_ACCESSIBILITY_TOOLBAR_FONT_MINUS_BUTTON"); }
	public static String getAccessibilityToolbarFontPlusButton() { return getLanguageString("GB_ACCESSIBILITY_TOOLBAR_FONT_PLUS_BUTTON"); }
	public static String getAccessibilityToolbarBuyButton() { return getLanguageString("GB_ACCESSIBILITY_TOOLBAR_BUY_BUTTON"); }
	public static String getAccessibilityToolbarAddEventButton() { return getLanguageString("GB_ACCESSIBILITY_TOOLBAR_ADD_EVENT_BUTTON"); }
	
	public static String getAccessibilityFloatingOpenMenuButton() { return getLanguageString("GB_ACCESSIBILITY_FLOATING_OPEN_MENU_BUTTON"); }
	public static String getAccessibilityFloatingCloseMenuButton() { return getLanguageString("GB_ACCESSIBILITY_FLOATING_CLOSE_MENU_BUTTON"); }

	public static String getAccessibilityPlayerCloseButton() { return getLanguageString("GB_ACCESSIBILITY_PLAYER_CLOSE_BUTTON"); }
	
	public static String getAccessibilitySoundZoomImageButton() { return getLanguageString("GB_ACCESSIBILITY_SOUND_ZOOM_IMAGE_BUTTON"); }
	public static String getAccessibilitySoundPreviousButton() { return getLanguageString("GB_ACCESSIBILITY_SOUND_PREVIOUS_BUTTON"); }
	public static String getAccessibilitySoundNextButton() { return getLanguageString("GB_ACCESSIBILITY_SOUND_NEXT_BUTTON"); }
	public static String getAccessibilitySoundPlayButton() { return getLanguageString("GB_ACCESSIBILITY_SOUND_PLAY_BUTTON"); }
	public static String getAccessibilitySoundPauseButton() { return getLanguageString("GB_ACCESSIBILITY_SOUND_PAUSE_BUTTON"); }
	
	public static String getAccessibilityLiveplusShareButton() { return getLanguageString("GB_ACCESSIBILITY_LIVEPLUS_SHARE_BUTTON"); }
	public static String getAccessibilityLiveplusBuyButton() { return getLanguageString("GB_ACCESSIBILITY_LIVEPLUS_BUY_BUTTON"); }
	
	public static String getAccessibilityMapListButton() { return getLanguageString("GB_ACCESSIBILITY_MAP_LIST_BUTTON"); }
	public static String getAccessibilityMapMapButton() { return getLanguageString("GB_ACCESSIBILITY_MAP_MAP_BUTTON"); }
	
	public static String getAccessibilityEventListButton() { return getLanguageString("GB_ACCESSIBILITY_EVENT_LIST_BUTTON"); }
	public static String getAccessibilityEventMapButton() { return getLanguageString("GB_ACCESSIBILITY_EVENT_MAP_BUTTON"); }
	
	public static String getAccessibilityWidgetSearchButton() { return getLanguageString("GB_ACCESSIBILITY_WIDGET_SEARCH_BUTTON"); }
	
	
	public static String getAccessibilityLoginBoxCloseButton() { return getLanguageString("GB_ACCESSIBILITY_LOGIN_BOX_CLOSE_BUTTON"); }
	public static String getAccessibilitySignupCloseButton() { return getLanguageString("GB_ACCESSIBILITY_SIGNUP_CLOSE_BUTTON"); }
	public static String getAccessibilityUserSettingsOpenButton() { return getLanguageString("GB_ACCESSIBILITY_USER_SETTINGS_OPEN_BUTTON"); }
	
	public static String getAccessibilityUserProfileShowAvatarButton() { return getLanguageString("GB_ACCESSIBILITY_USER_PROFILE_SHOW_AVATAR_BUTTON"); }
	/**
	 * [SOCIAL_MEDIA] receives name as given. The open, add and remove variants differ only in
	 * which key holds the template.
	 */
	public static String getAccessibilityUserProfileOpenSocialMediaButton(String name) { return getLanguageString("GB_ACCESSIBILITY_USER_PROFILE_OPEN_SOCIAL_MEDIA_BUTTON").replace("[SOCIAL_MEDIA]", name); }
	public static String getAccessibilityUserProfileAddSocialMediaButton(String name) { return getLanguageString("GB_ACCESSIBILITY_USER_PROFILE_ADD_SOCIAL_MEDIA_BUTTON").replace("[SOCIAL_MEDIA]", name); }
	public static String getAccessibilityUserProfileRemoveSocialMediaButton(String name) { return getLanguageString("GB_ACCESSIBILITY_USER_PROFILE_REMOVE_SOCIAL_MEDIA_BUTTON").replace("[SOCIAL_MEDIA]", name); }
	
	public static String getAccessibilityUserListSearchButton() { return getLanguageString("GB_ACCESSIBILITY_USER_LIST_SEARCH_BUTTON"); }
	public static String getAccessibilityUserListAdvancedSearchButton() { return getLanguageString("GB_ACCESSIBILITY_USER_LIST_ADVANCED_SEARCH_BUTTON"); }
	
	/**
	 * Loyalty and chat accessibility labels, each a fixed GB_ACCESSIBILITY key with no arguments.
	 */
	public static String getAccessibilityLoyaltyScanButton() { return getLanguageString("GB_ACCESSIBILITY_LOYALTY_SCAN_BUTTON"); }

	public static String getAccessibilityChatCreateConversationButton() { return getLanguageString("GB_ACCESSIBILITY_CHAT_CREATE_CONVERSATION_BUTTON"); }
	public static String getAccessibilityChatReportButton() { return getLanguageString("GB_ACCESSIBILITY_CHAT_REPORT_BUTTON"); }
	public static String getAccessibilityChatRemoveRecipientButton() { return getLanguageString("GB_ACCESSIBILITY_CHAT_REMOVE_RECIPIENT_BUTTON"); }
	public static String getAccessibilityChatMessageStatusButton() { return getLanguageString("GB_ACCESSIBILITY_CHAT_MESSAGE_STATUS_BUTTON"); }
	public static String getAccessibilityChatResentMessageButton() { return getLanguageString("GB_ACCESSIBILITY_CHAT_RESENT_MESSAGE_BUTTON"); }

	/**
	 * Search, form, navigation and commerce popup accessibility labels follow the same plain
	 * lookup.
	 */
	public static String getAccessibilityCustomSearchClearButton() { return getLanguageString("GB_ACCESSIBILITY_CUSTOM_SEARCH_CLEAR_BUTTON"); }
	public static String getAccessibilityCustomSearchClearHistoryButton() { return getLanguageString("GB_ACCESSIBILITY_CUSTOM_SEARCH_CLEAR_HISTORY_BUTTON"); }
	public static String getAccessibilityFormAddressPickerButton() { return getLanguageString("GB_ACCESSIBILITY_FORM_ADDRESS_PICKER_BUTTON"); }
	public static String getAccessibilityNavigationCloseMenuButton() { return getLanguageString("GB_ACCESSIBILITY_NAVIGATION_CLOSE_MENU_BUTTON"); }

	public static String getAccessibilityCommerceClosePopupButton() { return getLanguageString("GB_ACCESSIBILITY_COMMERCE_CLOSE_POPUP_BUTTON"); }
	
	/**
	 * Consent labels read GB_SETTINGS_CONSENT and GB_SETTINGS_CONSENT_UPDATE.
	 */
	public static String getConsent(){ return getLanguageString("GB_SETTINGS_CONSENT"); }
	public static String getConsentUpdate(){ return getLanguageString("GB_SETTINGS_CONSENT_UPDATE"); }
	
	public static String getPdfreaderAppNotFound(){
		return getLanguageString("GB_PDFREADER_NOT_FOUND", "We didn\u2019t found any PDF reader installed on your device to open this file.");
	}
	
	/**
	 * Login V3 texts read GB_LOGIN_V3 keys, separate from the GBCOMMERCE and GB_TXT login texts,
	 * so each flow can be translated on its own.
	 */
	public static String getLoginV3Skip() { return getLanguageString("GB_LOGIN_V3_SKIP"); }
	public static String getLoginV3InvalidEmailError() { return getLanguageString("GB_LOGIN_V3_INVALID_EMAIL_ERROR"); }
	/**
	 * [X] receives maxlen as decimal text. Example: 8 turns "at least [X] characters" into "at
	 * least 8 characters".
	 */
	public static String getLoginV3PasswordLengthError(int maxlen) { return getLanguageString("GB_LOGIN_V3_PASSWORD_LENGTH_ERROR").replace("[X]", String.valueOf(maxlen)); }
	public static String getLoginV3Connect() { return getLanguageString("GB_LOGIN_V3_CONNECT"); }
	public static String getLoginV3ConfirmPassword() { return getLanguageString("GB_LOGIN_V3_CONFIRM_PASSWORD"); }
	public static String getLoginV3ForgotPassword() { return getLanguageString("GB_LOGIN_V3_FORGOT_PASSWORD"); }
	public static String getLoginV3ForgotPasswordDescription() { return getLanguageString("GB_LOGIN_V3_FORGOT_PASSWORD_DESCRIPTION"); }
	public static String getLoginV3SuccessSendPassword() { return getLanguageString("GB_LOGIN_V3_SUCCESS_SEND_PASSWORD"); }
	public static String getLoginV3Email() { return getLanguageString("GB_LOGIN_V3_MAIL"); }
	public static String getLoginV3NotYetRegistered() { return getLanguageString("GB_LOGIN_V3_NOT_YET_REGISTERED"); }
	public static String getLoginV3Password() { return getLanguageString("GB_LOGIN_V3_PASSWORD"); }
	public static String getLoginV3Privacy() { return getLanguageString("GB_LOGIN_V3_PRIVACY"); }
	public static String getLoginV3Register() { return getLanguageString("GB_LOGIN_V3_REGISTER"); }
	public static String getLoginV3Signup() { return getLanguageString("GB_LOGIN_V3_SIGNUP"); }
	public static String getLoginV3Terms() { return getLanguageString("GB_LOGIN_V3_TERMS"); }
	public static String getLoginV3Title() { return getLanguageString("GB_LOGIN_V3_TITLE"); }
	public static String getLoginV3TOS() { return getLanguageString("GB_LOGIN_V3_TOS"); }
	public static String getLoginV3NewPassword() { return getLanguageString("GB_LOGIN_V3_NEW_PASSWORD"); }
	public static String getLoginV3SendLink() { return getLanguageString("GB_LOGIN_V3_SEND_LINK"); }
	public static String getLoginV3ChangePassword() { return getLanguageString("GB_LOGIN_V3_CHANGE_PASSWORD"); }
	public static String getLoginV3NotTheSame() { return getLanguageString("GB_LOGIN_V3_NOT_THE_SAME"); }
	public static String getLoginV3ChangePasswordSuccess() { return getLanguageString("GB_LOGIN_V3_CHANGE_PASSWORD_SUCCESS"); }
	public static String getLoginV3WhitespacesError() { return getLanguageString("GB_LOGIN_V3_WHITESPACES_ERROR"); }
	public static String getLoginV3MustAgreeWithTerms() { return getLanguageString("GB_LOGIN_V3_MUST_AGREE_WITH_TERMS"); }
	
	
	/**
	 * V3 accessibility close labels for the login box, signup and profile settings screens.
	 */
	public static String getAccessibilityLoginV3BoxCloseButton() { return getLanguageString("GB_ACCESSIBILITY_LOGIN_V3_BOX_CLOSE_BUTTON"); }
	public static String getAccessibilitySignupV3CloseButton() { return getLanguageString("GB_ACCESSIBILITY_SIGNUP_V3_CLOSE_BUTTON"); }
	
	public static String getAccessibilityProfileV3SettingsClose() { return getLanguageString("GB_ACCESSIBILITY_PROFILE_V3_SETTINGS_CLOSE"); }
	
	/**
	 * getGenericSave and getGenericCancel read GB_GENERIC keys, distinct from the ANNULER and
	 * GB_TXT_190 entries used by getCancel and getSave.
	 */
	public static String getGenericSave() { return getLanguageString("GB_GENERIC_SAVE"); }
	public static String getGenericCancel() { return getLanguageString("GB_GENERIC_CANCEL"); }

	/**
	 * Distance unit labels for the V3 settings screen, separate from GB_TXT_164 to GB_TXT_166 used
	 * by getDistances, getInMiles and getInKilometers.
	 */
	public static String getProfileV3SettingsDistanceUnits() { return getLanguageString("GB_PROFILE_V3_SETTINGS_DISTANCE_UNITS"); }
	public static String getProfileV3SettingsDistanceMiles() { return getLanguageString("GB_PROFILE_V3_SETTINGS_DISTANCE_MILES"); }
	public static String getProfileV3SettingsDistanceKm() { return getLanguageString("GB_PROFILE_V3_SETTINGS_DISTANCE_KM"); }
	public static String getProfileV3SettingsConsent() { return getLanguageString("GB_PROFILE_V3_SETTINGS_CONSENT"); }
	public static String getProfileV3SettingsCacheClear() { return getLanguageString("GB_PROFILE_V3_SETTINGS_CACHE_CLEAR"); }
	public static String getProfileV3SettingsCacheDelete() { return getLanguageString("GB_PROFILE_V3_SETTINGS_CACHE_DELETE"); }
	
	/**
	 * Banner texts for unregistered and registered users and the subscribed label read separate
	 * GB_PROFILE_V3_BANNER keys.
	 */
	public static String getProfileV3BannerUnregisteredSubtitle() { return getLanguageString("GB_PROFILE_V3_BANNER_UNREGISTERED_SUBTITLE"); }
	public static String getProfileV3BannerUnregisteredButtonTitle() { return getLanguageString("GB_PROFILE_V3_BANNER_UNREGISTERED_BUTTON_TITLE"); }
	public static String getProfileV3BannerRegisteredEdit() { return getLanguageString("GB_PROFILE_V3_BANNER_REGISTERED_EDIT"); }
	
	/**
	 * Profile V3 link labels are fixed lookups. getProfileV3LinksSubscriptionPopup reads its own
	 * key for the popup text.
	 */
	public static String getProfileV3LinksPush() { return getLanguageString("GB_PROFILE_V3_LINKS_PUSH"); }
	public static String getProfileV3LinksContact() { return getLanguageString("GB_PROFILE_V3_LINKS_CONTACT"); }
	public static String getProfileV3LinksShare() { return getLanguageString("GB_PROFILE_V3_LINKS_SHARE"); }
	public static String getProfileV3LinksTos() { return getLanguageString("GB_PROFILE_V3_LINKS_TOS"); }
	public static String getProfileV3LinksPrivacy() { return getLanguageString("GB_PROFILE_V3_LINKS_PRIVACY"); }
	public static String getProfileV3LinksSettings() { return getLanguageString("GB_PROFILE_V3_LINKS_SETTINGS"); }
	public static String getProfileV3LinksLogout() { return getLanguageString("GB_PROFILE_V3_LINKS_LOGOUT"); }
	public static String getProfileV3LinksSubscribe() { return getLanguageString("GB_PROFILE_V3_LINKS_SUBSCRIBE"); }
	public static String getProfileV3LinksRestore() { return getLanguageString("GB_PROFILE_V3_LINKS_RESTORE"); }
	public static String getProfileV3LinksSubscription() { return getLanguageString("GB_PROFILE_V3_LINKS_SUBSCRIPTION"); }
	public static String getProfileV3LinksSubscriptionPopup() { return getLanguageString("GB_PROFILE_V3_LINKS_SUBSCRIPTION_POPUP"); }
	
	public static String getProfileV3BannerSubscribedLabel() { return getLanguageString("GB_PROFILE_V3_BANNER_SUBSCRIBED_LABEL"); }
	
	/**
	 * Push settings texts. getProfileV3PushDisabledButtonTitle reads the key ending in
	 * DISABLED_ANDROID_BUTTON, which does not follow the getter name.
	 */
	public static String getProfileV3PushSettingsNavbarTitle() { return getLanguageString("GB_PROFILE_V3_PUSH_SETTINGS_NAVBAR_TITLE"); }
	public static String getProfileV3PushSettingsSave() { return getLanguageString("GB_PROFILE_V3_PUSH_SETTINGS_SAVE"); }
	public static String getProfileV3PushSettingsSubtitle() { return getLanguageString("GB_PROFILE_V3_PUSH_SETTINGS_SUBTITLE"); }
	public static String getProfileV3PushDisabledTitle() { return getLanguageString("GB_PROFILE_V3_PUSH_DISABLED_TITLE"); }
	public static String getProfileV3PushDisabledSubtitle() { return getLanguageString("GB_PROFILE_V3_PUSH_DISABLED_SUBTITLE"); }
	public static String getProfileV3PushDisabledButtonTitle() { return getLanguageString("GB_PROFILE_V3_PUSH_DISABLED_ANDROID_BUTTON"); }
	public static String getProfileV3PushHistoryEmpty() { return getLanguageString("GB_PROFILE_V3_PUSH_HISTORY_EMPTY"); }

	/**
	 * Open and close accessibility labels for the push settings screen.
	 */
	public static String getAccessibilityProfileV3PushSettingsOpen() { return getLanguageString("GB_ACCESSIBILITY_PROFILE_V3_PUSH_SETTINGS"); }
	public static String getAccessibilityProfileV3PushSettingsClose() { return getLanguageString("GB_ACCESSIBILITY_PROFILE_V3_PUSH_SETTINGS_CLOSE"); }

	/**
	 * Profile edit texts. getProfileV3EditDeleteAccountSubscriptionsPopup reads the key ending in
	 * SUBSCRIPTIONS_POPUP_DROID.
	 */
	public static String getProfileV3EditYourProfile() { return getLanguageString("GB_PROFILE_V3_EDIT_NAVBAR_TITLE"); }
	public static String getProfileV3EditUploadPhoto() { return getLanguageString("GB_PROFILE_V3_EDIT_UPLOAD_PHOTO"); }
	public static String getProfileV3EditChangePhoto() { return getLanguageString("GB_PROFILE_V3_EDIT_CHANGE_PHOTO"); }
	public static String getProfileV3EditSave() { return getLanguageString("GB_PROFILE_V3_EDIT_SAVE"); }
	public static String getProfileV3EditFirstName() { return getLanguageString("GB_PROFILE_V3_EDIT_FIRST_NAME"); }
	public static String getProfileV3EditName() { return getLanguageString("GB_PROFILE_V3_EDIT_NAME"); }
	public static String getProfileV3EditEmail() { return getLanguageString("GB_PROFILE_V3_EDIT_EMAIL"); }
	public static String getProfileV3EditPassword() { return getLanguageString("GB_PROFILE_V3_EDIT_PASSWORD"); }
	public static String getProfileV3ResetPassword() { return getLanguageString("GB_PROFILE_V3_EDIT_RESET_PASSWORD"); }
	public static String getProfileV3EditPasswordTitle() { return getLanguageString("GB_PROFILE_V3_EDIT_PASSWORD_TITLE"); }
	public static String getProfileV3EditCurrentPassword() { return getLanguageString("GB_PROFILE_V3_EDIT_PASSWORD_CURRENT"); }
	public static String getProfileV3EditNewPassword() { return getLanguageString("GB_PROFILE_V3_EDIT_PASSWORD_NEW"); }
	public static String getProfileV3EditPasswordConfirm() { return getLanguageString("GB_PROFILE_V3_EDIT_PASSWORD_CONFIRM"); }
	public static String getProfileV3EditDeleteAccount() { return getLanguageString("GB_PROFILE_V3_EDIT_DELETE_ACCOUNT"); }
	public static String getProfileV3EditDeleteAccountConfirmTitle() { return getLanguageString("GB_PROFILE_V3_EDIT_DELETE_ACCOUNT_CONFIRM_TITLE"); }
	public static String getProfileV3EditDeleteAccountConfirmSubtitle() { return getLanguageString("GB_PROFILE_V3_EDIT_DELETE_ACCOUNT_CONFIRM_SUBTITLE"); }
	public static String getProfileV3EditDeleteAccountConfirmOk() { return getLanguageString("GB_PROFILE_V3_EDIT_DELETE_ACCOUNT_CONFIRM_OK"); }
	public static String getProfileV3EditDeleteAccountConfirmCancel() { return getLanguageString("GB_PROFILE_V3_EDIT_DELETE_ACCOUNT_CONFIRM_CANCEL"); }
	public static String getProfileV3EditPrivacy() { return getLanguageString("GB_PROFILE_V3_EDIT_PRIVACY"); }
	public static String getProfileV3EditDeleteAccountSubscriptionsPopup() { return getLanguageString("GB_PROFILE_V3_EDIT_DELETE_ACCOUNT_SUBSCRIPTIONS_POPUP_DROID"); }
	public static String getProfileV3EditDeleteAccountSubscriptionsManage() { return getLanguageString("GB_PROFILE_V3_EDIT_DELETE_ACCOUNT_SUBSCRIPTIONS_MANAGE"); }
	public static String getProfileV3EditDeleteAccountSubscriptionsConfirm() { return getLanguageString("GB_PROFILE_V3_EDIT_DELETE_ACCOUNT_SUBSCRIPTIONS_CONFIRM"); }
	
	/**
	 * Field validation messages for the V3 profile screens.
	 */
	public static String getProfileV3EditFieldRequiredError() { return getLanguageString("GB_PROFILE_V3_FIELD_REQUIRED_ERROR"); }
	public static String getProfileV3EditEmailInvalidError() { return getLanguageString("GB_PROFILE_V3_INVALID_EMAIL_ERROR"); }

	/**
	 * Close-button accessibility labels for the profile edit and password edit screens.
	 */
	public static String getProfileV3AccessibilityEditClose() { return getLanguageString("GB_ACCESSIBILITY_PROFILE_V3_EDIT_CLOSE"); }
	public static String getProfileV3AccessibilityClosePasswordEditScreen() { return getLanguageString("GB_ACCESSIBILITY_PROFILE_V3_EDIT_PASSWORD_CLOSE"); }

	/**
	 * Same [X] filling as the other length errors, reading GB_PROFILE_V3_PASSWORD_LENGTH_ERROR.
	 */
	public static String getProfileV3PasswordLengthError(int maxlen) { return getLanguageString("GB_PROFILE_V3_PASSWORD_LENGTH_ERROR").replace("[X]", String.valueOf(maxlen)); }
	public static String getProfileV3PasswordsMustBeDifferent() { return getLanguageString("GB_PROFILE_V3_PASSWORD_MUST_BE_DIFFERENT"); }
	public static String getProfileV3PasswordsDoNotMatch() { return getLanguageString("GB_PROFILE_V3_PASSWORD_CONFIRM_DOES_NOT_MATCH"); }
	public static String getProfileV3PasswordsResetSuccess() { return getLanguageString("GB_PROFILE_V3_PASSWORD_RESET_SUCCESS"); }


	/**
	 * From here the keys come from LanguagesConstants fields instead of string literals. The
	 * lookup path is unchanged, and the fallback is whatever the default map holds for the
	 * constant's value.
	 */
	public static String getIAPSubscriptionConditions() { return getLanguageString(LanguagesConstants.GB_IAP_LP_SUBSCRIPTION_CONDITIONS); }
	/**
	 * [USER_EMAIL] receives email as given. The restore and transfer messages below use the same
	 * marker, each with its own key.
	 */
	public static String getIAPRestoreLinkedAccount(String email) { return getLanguageString(LanguagesConstants.GB_IAP_RESTORE_LINKED_ACCOUNT).replace("[USER_EMAIL]", email); }
	public static String getIAPRestoreAlreadySubscribed() { return getLanguageString(LanguagesConstants.GB_IAP_RESTORE_ALREADY_SUBSCRIBER); }
	public static String getIAPRestoreInvalid() { return getLanguageString(LanguagesConstants.GB_IAP_RESTORE_INVALID); }
	public static String getIAPRestoreSuccess() { return getLanguageString(LanguagesConstants.GB_IAP_RESTORE_SUCCESSFUL); }
	public static String getIAPRestoreFailed() { return getLanguageString(LanguagesConstants.GB_IAP_RESTORE_FAILED); }
	/**
	 * Three ANDROID-suffixed constants supply the account-to-account, anonymous-to-account and
	 * transfer templates, each filled with the email the same way.
	 */
	public static String getIAPRestoreAccountToAccount(String email) { return getLanguageString(LanguagesConstants.GB_IAP_RESTORE_ACCOUNT_TO_ACCOUNT_ANDROID).replace("[USER_EMAIL]", email); }
	public static String getIAPRestoreAnonymousToAccount(String email) { return getLanguageString(LanguagesConstants.GB_IAP_RESTORE_ANONYMOUS_TO_ACCOUNT_ANDROID).replace("[USER_EMAIL]", email); }
	public static String getIAPTransferAccountCreation(String email) { return getLanguageString(LanguagesConstants.GB_IAP_TRANSFER_ACCOUNT_CREATION_ANDROID).replace("[USER_EMAIL]", email); }

	/**
	 * Literal fallback "Search", used in place of the default map when
	 * GB_WIDGET_SEARCH_PLACEHOLDER is missing or rejected.
	 */
	public static String getWidgetSearchPlaceholder() { return getLanguageString("GB_WIDGET_SEARCH_PLACEHOLDER", "Search"); }

	/**
	 * getFieldErrorEmail, getMapRefreshButton and getCommerceCheckoutStripeOtherMethods take their
	 * keys from LanguagesConstants and return the text unchanged.
	 */
	public static String getFieldErrorEmail() {	return getLanguageString(LanguagesConstants.GB_FIELD_ERROR_EMAIL); }

	public static String getMapRefreshButton() {	return getLanguageString(LanguagesConstants.GB_MAP_REFRESHBUTTON);	}

	public static String getCommerceCheckoutStripeOtherMethods() { return getLanguageString(LanguagesConstants.GBCOMMERCE_CHECKOUT_STRIPE_OTHER_METHODS);  }
}
