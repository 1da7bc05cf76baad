/*
 * Builds, in code, a scrollable page for one item that it fetches from the hosting
 * DetailSwipeActivity by position. newInstance stores the section id and position as arguments,
 * which onCreateView reads back to style the page and find the item. When the position gives
 * something other than a GBItem, the page stays empty, with only the section's background.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.data.Settings;

/**
 * Page of a {@link DetailSwipeActivity} that shows one item: its picture, title, author and, for
 * an article, its summary.
 */
public class ItemDetailFragment extends Fragment {

    private static final String SECTION_ID = "sectionId";
    private static final String POSITION = "position";

    /**
     * Arguments, not fields, so the system can rebuild the fragment with the same section and
     * position.
     */
    public static ItemDetailFragment newInstance(String sectionId, int position) {
        ItemDetailFragment fragment = new ItemDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(SECTION_ID, sectionId);
        arguments.putInt(POSITION, position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String sectionId = requireArguments().getString(SECTION_ID);
        // The cast makes this page usable only inside a DetailSwipeActivity; any other host throws
        // ClassCastException.
        Object item = ((DetailSwipeActivity) requireActivity()).getDetailItem(requireArguments().getInt(POSITION));
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(sectionId));
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Top padding is four 16dp steps, e.g. 128 px at a density of 2, leaving room above the
        // picture.
        content.setPadding(0, padding * 4, 0, padding);
        scrollView.addView(content);
        if (!(item instanceof GBItem)) {
            return scrollView;
        }
        GBItem detail = (GBItem) item;
        GBImageView picture = new GBImageView(inflater.getContext());
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picture.setAdjustViewBounds(true);
        content.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Articles load their largest density-matched thumbnail, other items their plain one;
        // defaultBitmap(null) shows nothing until the image arrives.
        GBImageLoader.init().url(detail instanceof GBArticle ? ((GBArticle) detail).getXXLargeThumbnailByDensity() : detail.getThumbnail())
                .displayInto(picture).defaultBitmap(null).useCache().loadImage();
        // Title gets the section's title font; author and summary get its text font.
        addText(content, detail.getTitle(), padding).setGBSettingsFont(Settings.getGbsettingsSectionsTitlefont(sectionId));
        addText(content, detail.getAuthor(), padding).setGBSettingsFont(Settings.getGbsettingsSectionsTextfont(sectionId));
        if (detail instanceof GBArticle) {
            addText(content, ((GBArticle) detail).getSummary(), padding).setGBSettingsFont(Settings.getGbsettingsSectionsTextfont(sectionId));
        }
        return scrollView;
    }

    private static GBTextView addText(LinearLayout content, String text, int padding) {
        GBTextView view = new GBTextView(content.getContext());
        view.setText(text);
        view.setPadding(padding, padding / 2, padding, 0);
        // A null text keeps its view in the layout but gone, so the rows keep their order; each
        // row is padded half a step above and none below.
        view.setVisibility(text != null ? View.VISIBLE : View.GONE);
        content.addView(view);
        return view;
    }
}
