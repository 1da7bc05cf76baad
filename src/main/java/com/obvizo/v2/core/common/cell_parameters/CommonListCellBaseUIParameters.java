package com.obvizo.v2.core.common.cell_parameters;

import com.obvizo.recyclerindicator.BaseUIParameters;

/**
 * Display parameters shared by the cells of a section's lists: subclasses read the rest of theirs
 * from the section's settings in {@link #generateParameters}.
 */
public class CommonListCellBaseUIParameters extends BaseUIParameters {

    public String mSectionId;

    /**
     * Reads the parameters of the section's cells.
     *
     * @return this
     */
    public CommonListCellBaseUIParameters generateParameters(String sectionId) {
        mSectionId = sectionId;
        return this;
    }
}
