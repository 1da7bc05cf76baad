/*
 * Builds each row of a push notification list in code instead of inflating a layout: a
 * LinearLayout wraps a RelativeLayout that holds a title, an info line and a status rosette image.
 * New rows get string tags on their children, and recycled rows find them again through those
 * tags, so both paths end with the same three views. Each call then fills the text from the
 * Notification at that position, picks the rosette image from its status list, and reapplies
 * layout params, colors, sizes and padding. The page number is only stored and exposed to callers.
 */
package com.obvizo.mygoodbarber.appdetails.push.list.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.Notification;
import com.obvizo.mygoodbarber.common.utils.DateUtils;
import com.obvizo.mygoodbarber.common.utils.UiUtils;

import java.util.List;

public class PushListLegacyAdapter extends ArrayAdapter<Notification> {

    /**
     * Same list handed to the ArrayAdapter superclass; getView reads positions from it directly,
     * so it must stay in step with the adapter's contents.
     */
    private List<Notification> pushList;
    /**
     * Layout resource id from the constructor; getView reuses it as the title view's id so the
     * info line can be placed below the title.
     */
    private int id;
    /**
     * Not read by getView; callers keep it through getCurrentPage and setCurrentPage.
     */
    private int currentPage; // permit to buffer the current number of page

    public PushListLegacyAdapter(Context context, int resource, List<Notification> objects, int currentPage) {
        super(context, resource, objects);

        this.pushList = objects;
        this.id = resource;
        this.currentPage = currentPage;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Sizes here are in dp and converted with UiUtils.dpToPixels; the title's right padding of
        // 60 dp exceeds the 40 dp rosette plus its 10 dp right padding.
        final int pushSpace = 10;
        final int pushSpaceRight = pushSpace + 50;
        TextView pushTitle;
        TextView info;
        ImageView rosette;

        LinearLayout pushLayout;

        // A fresh row tags each child so that a later recycled row can find it with
        // findViewWithTag; the row tag itself is never looked up here.
        if (convertView == null) {
            // initialisation
            pushLayout = new LinearLayout(parent.getContext());

            RelativeLayout row = new RelativeLayout(parent.getContext());
            row.setTag("row");

            pushTitle = new TextView(parent.getContext());
            pushTitle.setTag("pushTitle");

            info = new TextView(parent.getContext());
            info.setTag("info");

            rosette = new ImageView(parent.getContext());
            rosette.setTag("rosette");

            row.addView(pushTitle);
            row.addView(info);
            row.addView(rosette);
            pushLayout.addView(row);
        } else {
            // reuse the recycled row
            pushLayout = (LinearLayout) convertView;
            // Assumes convertView was built by the branch above; another view type would fail the
            // cast or yield null children.
            pushTitle = (TextView) pushLayout.findViewWithTag("pushTitle");
            info = (TextView) pushLayout.findViewWithTag("info");
            rosette = (ImageView) pushLayout.findViewWithTag("rosette");
        }

        // Find object for this position
        Notification item = pushList.get(position);

        // Pull data for element and populate views
        pushTitle.setText(item.getMessage());

        item.getNbviews();
        int devicesNumber = item.getNbdevices();

        String date = DateUtils.toLocal(item.getDate());

        // Stays empty when the count is zero or negative; for example, 3 devices gives " | 3 "
        // followed by the plural string, and 1 device uses the singular string.
        String deviceString = "";
        if (devicesNumber > 0) {
            deviceString = " | " + devicesNumber
                    + " " + ( devicesNumber == 1 ? pushLayout.getContext().getResources().getString(R.string.pushlist_device) : pushLayout.getContext().getResources().getString(R.string.pushlist_devices) );
        }

        // The text reads as short date, " - ", hour, then the optional device suffix, all derived
        // from the same localised date string.
        info.setText(UiUtils.toLocalShortDateFromIso(date, parent.getContext()) + " - "
                + UiUtils.toLocalHourFromIso(date, pushLayout.getContext()) + deviceString);

        // Structure
        // title color, text...
        pushTitle.setId(id);
        RelativeLayout.LayoutParams paramsTitre = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A subject of -1 equals RelativeLayout.TRUE and turns the rule on; the rosette rules
        // below use it the same way.
        paramsTitre.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        pushTitle.setLayoutParams(paramsTitre);
        pushTitle.setTextColor(parent.getResources().getColor(R.color.nearly_black_grey));
        pushTitle.setTextSize(18);
        // Left, Top, Right, Bottom
        pushTitle.setPadding(UiUtils.dpToPixels(pushSpace, pushLayout.getContext()), UiUtils.dpToPixels(5, pushLayout.getContext()), UiUtils.dpToPixels(
                pushSpaceRight, pushLayout.getContext()), UiUtils.dpToPixels(5, pushLayout.getContext()));

        // infos : date & nb devices
        RelativeLayout.LayoutParams paramsInfos = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Relies on pushTitle.setId(id) above; without that id, the info line would not be
        // anchored under the title.
        paramsInfos.addRule(RelativeLayout.BELOW, pushTitle.getId());
        info.setLayoutParams(paramsInfos);
        info.setTextColor(parent.getResources().getColor(R.color.dimgrey));
        info.setTextSize(13);
        info.setPadding(UiUtils.dpToPixels(pushSpace, pushLayout.getContext()), UiUtils.dpToPixels(5, pushLayout.getContext()),
                UiUtils.dpToPixels(pushSpace, pushLayout.getContext()), UiUtils.dpToPixels(pushSpace, pushLayout.getContext()));

        // color of the rosette depending on the status
        List<String> status = item.getStatus();
        // Checks run in order, so a status holding both Done and Scheduled shows green; a list
        // with none of the three strings, including an empty one, gets red.
        if (status.contains("Done")) {
            rosette.setImageResource(R.drawable.mygb_rosette_green);
        } else if (status.contains("Scheduled")) {
            rosette.setImageResource(R.drawable.mygb_rosette_blue);
        } else if (status.contains("trunk")) {
            rosette.setImageResource(R.drawable.mygb_rosette_orange);
        } else {
            rosette.setImageResource(R.drawable.mygb_rosette_red);
        }

        // rosette
        final int dimension = 40;
        // Square 40 dp box, pinned to the right and vertically centred in the row.
        RelativeLayout.LayoutParams paramsCercle = new RelativeLayout.LayoutParams(UiUtils.dpToPixels(dimension, pushLayout.getContext()),
                UiUtils.dpToPixels(dimension, pushLayout.getContext()));
        paramsCercle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        paramsCercle.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        rosette.setLayoutParams(paramsCercle);
        // Left, Top, Right, Bottom
        rosette.setPadding(0, 0, UiUtils.dpToPixels(pushSpace, pushLayout.getContext()), 0);

        // Styling and params are set on every call, so recycled rows never keep values from a
        // previous position.
        return pushLayout;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
