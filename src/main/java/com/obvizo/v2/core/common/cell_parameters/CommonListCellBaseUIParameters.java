package com.obvizo.v2.core.common.cell_parameters;

import android.graphics.Bitmap;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;

/**
 * Display parameters shared by the cells of a section's lists: its direction, the shape of its
 * thumbnails and the picture shown while one loads. Subclasses add their own in
 * {@link #generateParameters}.
 */
public class CommonListCellBaseUIParameters extends BaseUIParameters {

    public String mSectionId;
    public boolean mIsRtl;
    public ThumbFormat mThumbFormat = ThumbFormat.SQUARE;
    /* Shown while a thumbnail loads; null leaves the cell's background */
    public Bitmap mDefaultBitmap;

    public CommonListCellBaseUIParameters() {
    }

    /**
     * Reads the parameters of the section's settings.
     *
     * @return this, to chain calls
     */
    public CommonListCellBaseUIParameters generateParameters(String sectionId) {
        mSectionId = sectionId;
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
        return this;
    }
}
