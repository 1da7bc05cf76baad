package com.obvizo.v2.core.widgets;

/**
 * One item a widget of a widgets home shows, built by the widget's {@link WidgetLoader}.
 */
public class GBWidgetItem {

    private final String mWidgetId;
    private final int mItemType;
    private final String mId;
    private final String mParentWidgetSectionId;

    protected GBWidgetItem(Builder<?, ?> builder) {
        mWidgetId = builder.mWidgetId;
        mItemType = builder.mItemType;
        mId = builder.mId;
        mParentWidgetSectionId = builder.mParentWidgetSectionId;
    }

    /**
     * @return the id of the widget (in gbsettings.widgets) that made the item
     */
    public String getWidgetId() {
        return mWidgetId;
    }

    /**
     * @return the code of the item's kind, given by its loader
     */
    public int getItemType() {
        return mItemType;
    }

    public String getId() {
        return mId;
    }

    /**
     * @return the section the item's content belongs to
     */
    public String getParentWidgetSectionId() {
        return mParentWidgetSectionId;
    }

    /**
     * Builder of an item: {@code new X.Builder(widgetId, itemType).setId(..).build()}. B is the
     * builder's own class, so that setters chain whatever the order.
     */
    public abstract static class Builder<B extends Builder<B, I>, I extends GBWidgetItem> {

        final String mWidgetId;
        final int mItemType;
        String mId;
        String mParentWidgetSectionId;

        protected Builder(String widgetId, int itemType) {
            mWidgetId = widgetId;
            mItemType = itemType;
        }

        @SuppressWarnings("unchecked")
        protected B self() {
            return (B) this;
        }

        public B setId(String id) {
            mId = id;
            return self();
        }

        public B setParentWidgetSectionId(String sectionId) {
            mParentWidgetSectionId = sectionId;
            return self();
        }

        public abstract I build();
    }
}
