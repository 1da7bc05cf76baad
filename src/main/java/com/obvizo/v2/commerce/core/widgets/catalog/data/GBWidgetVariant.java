/*
 * Carries one product variant as a widget item. The Builder collects the variant along with the
 * base builder's settings, and build() hands the builder to the private constructor, which copies
 * the variant across. The variant stays null if setVariant is never called.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.data;

import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * Widget item showing one product variant.
 */
public class GBWidgetVariant extends GBWidgetItem {

    private final GBVariant mVariant;

    private GBWidgetVariant(Builder builder) {
        super(builder);
        mVariant = builder.mVariant;
    }

    public GBVariant getVariant() {
        return mVariant;
    }

    public static class Builder extends GBWidgetItem.Builder<Builder, GBWidgetVariant> {

        private GBVariant mVariant;

        public Builder(String widgetId, int itemType) {
            super(widgetId, itemType);
        }

        public Builder setVariant(GBVariant variant) {
            mVariant = variant;
            return this;
        }

        @Override
        public GBWidgetVariant build() {
            return new GBWidgetVariant(this);
        }
    }
}
