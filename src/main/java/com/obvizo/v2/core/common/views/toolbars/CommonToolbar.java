package com.obvizo.v2.core.common.views.toolbars;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.core.data.languages.Languages;

/**
 * Row of the buttons that act on an item: share, comment, favourite. A tap on a button is handed to the listener given to {@link #initUI}.
 */
public class CommonToolbar extends LinearLayout {

    public interface OnToolbarItemClickListener {
        void onItemClick(CommonToolbarItem item);
    }

    protected CommonToolbarItem mShareItem;
    protected CommonToolbarItem mCommentItem;
    protected CommonToolbarItem mFavoriteItem;
    protected int mColor;
    protected int mSelectedColor;
    protected OnToolbarItemClickListener mListener;

    public CommonToolbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds the buttons, in the colours given.
     */
    public void initUI(String sectionId, int iconColor, int selectedIconColor, OnToolbarItemClickListener listener) {
        removeAllViews();
        mColor = iconColor;
        mSelectedColor = selectedIconColor;
        mListener = listener;
        mShareItem = addItem(CommonToolbarItem.ItemType.SHARE, Languages.getShare());
        mCommentItem = addItem(CommonToolbarItem.ItemType.COMMENT, Languages.getCommentsTitle());
        mFavoriteItem = addItem(CommonToolbarItem.ItemType.FAVORITE, Languages.getFavorites());
    }

    protected CommonToolbarItem addItem(CommonToolbarItem.ItemType type, String label) {
        final CommonToolbarItem item = new CommonToolbarItem(getContext(), type, label, mColor, mSelectedColor);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return item;
    }

    public void setFavoriteSelected(boolean selected) {
        mFavoriteItem.setSelected(selected);
    }

    /**
     * Shows the comment button, with the number of comments when there are some, or hides it.
     */
    public void showCommentButton(boolean show, int nbComments) {
        mCommentItem.setVisibility(show ? VISIBLE : GONE);
        mCommentItem.setText(nbComments > 0 ? Languages.getCommentsTitle() + " (" + nbComments + ")" : Languages.getCommentsTitle());
    }
}
