package com.obvizo.v2.core.data.models;

/**
 * A push setting of the user: whether the pushes of a section, or of one of its subsections, are
 * received.
 */
public class GBPushSetting {

    private final String mId;
    private final String mSubSectionId;
    private final boolean mEnabled;

    /**
     * @param id           id of the setting: the section's title for a whole section
     * @param subSectionId id of the subsection, null for the whole section
     */
    public GBPushSetting(String id, String subSectionId, boolean enabled) {
        mId = id;
        mSubSectionId = subSectionId;
        mEnabled = enabled;
    }

    public String getId() {
        return mId;
    }

    public String getSubSectionId() {
        return mSubSectionId;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
