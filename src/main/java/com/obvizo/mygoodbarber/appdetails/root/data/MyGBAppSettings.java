/*
 * Keeps the settings JSON of one webzine for the whole process, fetched by GetAppSettingsTask and
 * published through LiveData. loadSettings starts a fetch only when no settings are held or the
 * requested webzine id differs from the last one, and the task reports back through
 * getAppSettingsTaskFinish. The remaining getters walk the JSON from gbsettings to sections to a
 * section id, to read a section's rewritten URL, its content and commerce sources, and the list of
 * section ids.
 */
package com.obvizo.mygoodbarber.appdetails.root.data;

import androidx.lifecycle.MutableLiveData;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.mygoodbarber.appdetails.push.send.data.network.GetAppSettingsTask;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.common.utils.GBContentSource;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyGBAppSettings implements GetAppSettingsTask.OnGetAppSettingsListener {

    private static MyGBAppSettings currentMyGBAppSettingsManager;
    private MutableLiveData<Webzine> mWebzineLive;
    private MutableLiveData<JsonNode> mAppSettingsLive = new MutableLiveData<>();

    /**
     * Creates the shared instance lazily on first call; the check is not synchronized.
     */
    public static MyGBAppSettings getInstance() {
        if(currentMyGBAppSettingsManager ==null)
            currentMyGBAppSettingsManager = new MyGBAppSettings();

        return currentMyGBAppSettingsManager;
    }

    public MyGBAppSettings() {
        mAppSettingsLive.setValue(null);
        mWebzineLive = new MutableLiveData<>();
        mWebzineLive.setValue(null);
    }

    public void loadSettings(Webzine webzineToLoad) {
        // With settings held for id "A", a call for "A" does nothing while a call for "B" starts a
        // new fetch; since settings stay null until the task answers, a repeat call for "A" before
        // then also fetches again.
        if(mAppSettingsLive.getValue() == null || mWebzineLive.getValue() == null
                || !mWebzineLive.getValue().getWebzineId().equals(webzineToLoad.getWebzineId())) {
            GetAppSettingsTask getAppSettingsTask = new GetAppSettingsTask(this, webzineToLoad);
            getAppSettingsTask.execute();
            // The webzine is recorded as soon as the task starts, not when its response arrives.
            mWebzineLive.setValue(webzineToLoad);
        }
    }

    public void cleanAppSettingsData() {
        // Only the settings are cleared; the webzine is kept, and the null settings make the next
        // loadSettings fetch again.
        mAppSettingsLive.setValue(null);
    }

    public MutableLiveData<JsonNode> getAppSettingsLive() {
        return mAppSettingsLive;
    }

    @Override
    public void getAppSettingsTaskFinish(JsonNode response) {
        // Publishes the response as is, including a null one, which makes the next loadSettings
        // fetch again.
        mAppSettingsLive.setValue(response);
    }

    // Settings Datas
    public JsonNode getGbsettings() {
        return Settings.getObject(mAppSettingsLive.getValue(), "gbsettings");
    }

    public JsonNode getGbsettingsSections() {
        JsonNode gbsettings = getGbsettings();
        return Settings.getObject(gbsettings, "sections");
    }

    public JsonNode getGbsettingsSections(String sectionId) {
        JsonNode gbsettings = getGbsettingsSections();
        return Settings.getObject(gbsettings, sectionId);
    }

    public String getGbsettingsSectionsRewriteUrl(String sectionId) {
        JsonNode sectionNode = getGbsettingsSections(sectionId);
        return Settings.getString(sectionNode, "rewritedUrl", "");
    }

    public GBContentSource getGbsettingsSectionsContentsourceObject(String sectionId) {
        JsonNode sectionNode = getGbsettingsSections(sectionId);
        JsonNode contentSourceNode = Settings.getObject(sectionNode, "contentSource");
        // A GBContentSource is built from whatever node lookup returns, without checking that the
        // section or its contentSource exists.
        return new GBContentSource(contentSourceNode);
    }

    public GBCommerceSource getGbsettingsSectionsCommercesource(String sectionId) {
        JsonNode sectionNode = getGbsettingsSections(sectionId);
        JsonNode commerceSourceNode = Settings.getObject(sectionNode, "commerceSource");
        // Like the content source, the commerce source is wrapped without checking that the node
        // was found.
        return new GBCommerceSource(commerceSourceNode);
    }

    public List<String> getSectionIds() {
        List<String> sectionsIds = new ArrayList<>();
        JsonNode appSections = getGbsettingsSections();
        // Returns an empty list rather than null when no sections node is available; ids follow
        // the order of the JSON fields.
        if (appSections != null) {
            Iterator<String> it = appSections.fieldNames();
            while (it.hasNext()) {
                sectionsIds.add(it.next());
            }
        }
        return sectionsIds;
    }
}
