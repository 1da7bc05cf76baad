/*
 * Supplies the grid cells for the webzine list and filters them by a search query. It holds the
 * full list of webzine and bitmap pairs plus a displayed list. getCount, getItem, getItemId and
 * getView all read the displayed list. The filter rebuilds that list from the full list and swaps
 * it in before notifying the grid. Each cell is a vertical layout built in code with an icon, a
 * title and a publication status line, and its icon is loaded remotely on top of a default image.
 */
package com.obvizo.mygoodbarber.listapps.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.KeyValuePair;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.listapps.fragments.WebzineGridFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.RoundedImageView;
import com.obvizo.v2.core.data.content.DataManager;

import java.util.ArrayList;
import java.util.List;

public class WebzineGridItemAdapter extends BaseAdapter implements Filterable {

    private Context ctx;
    private WebzineGridFragment mWebzineGridFragment;

    /**
     * The full, unfiltered list; filtering always starts from it and never changes it.
     */
    private List<KeyValuePair<Webzine, Bitmap>> mOriginalAppsDetails;
    /**
     * The list currently shown. It starts as the list given to the constructor and is replaced by
     * each filter result.
     */
    private List<KeyValuePair<Webzine, Bitmap>> mAppsDetails;

    private boolean[] currentActiveDownloads;
    /**
     * Default bitmap
     */
    private Bitmap defaultBitmap;

    public WebzineGridItemAdapter(Context ctx, WebzineGridFragment fragment, List<KeyValuePair<Webzine, Bitmap>> appsDetails,List<KeyValuePair<Webzine, Bitmap>> filterAppsDetails) {
        this.ctx = ctx;
        this.mWebzineGridFragment = fragment;
        this.mOriginalAppsDetails = appsDetails;
        this.mAppsDetails = filterAppsDetails;
        this.currentActiveDownloads = new boolean[filterAppsDetails.size()];
        defaultBitmap = BitmapFactory.decodeResource(this.ctx.getResources(), R.drawable.mygb_default_icon_big);
    }

    @Override
    public int getCount() {
        return mAppsDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppsDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        KeyValuePair<Webzine, Bitmap> webzineBitmapPair = mAppsDetails.get(position);
        Webzine webzine = webzineBitmapPair.getKey();
        // Long.parseLong throws NumberFormatException if the webzine id is null or not a decimal
        // number.
        return Long.parseLong(webzine.getWebzineId());
    }

    /**
     * Returns the displayed list. After any filtering, that is the filter's new list rather than
     * the one passed to the constructor.
     */
    public List<KeyValuePair<Webzine, Bitmap>> getmAppsDetails() {
        return mAppsDetails;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout webzineContainer = null;
        TextView title = null;
        TextView pubStatus = null;
        RoundedImageView appIcon = null;

        // Child views are found again on recycled cells by their string tags, so the tags set here
        // must match the ones looked up below.
        if(convertView == null) {
            GBLog.d(this.getClass().getName(),"getting view "+position);
            //Lazily building the model
            webzineContainer = new LinearLayout(ctx);
            webzineContainer.setTag("webzineContainer");

            appIcon = new RoundedImageView(ctx);
            appIcon.setTag("appIcon");

            title = new TextView(ctx);
            title.setTag("title");

            pubStatus = new TextView(ctx);
            pubStatus.setTag("pubStatus");

            webzineContainer.addView(appIcon);
            webzineContainer.addView(title);
            webzineContainer.addView(pubStatus);

        } else{
            GBLog.d(this.getClass().getName(),"position "+position+" using convertView");
            //Recycling views
            webzineContainer = (LinearLayout)convertView;
            title = (TextView)convertView.findViewWithTag("title");
            pubStatus = (TextView)convertView.findViewWithTag("pubStatus");
            appIcon = (RoundedImageView)convertView.findViewWithTag("appIcon");
        }

        //Values pairs
        KeyValuePair<Webzine, Bitmap> webzineBitmapPair = mAppsDetails.get(position);

        //Webzine and Bitmap
        Webzine webzine = webzineBitmapPair.getKey();
        Bitmap bitmap = webzineBitmapPair.getValue();

        // Container
        webzineContainer.setOrientation(LinearLayout.VERTICAL);
        webzineContainer.setGravity(Gravity.CENTER);

        // Title
        title.setText(webzine.getName());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        title.setTextColor(Color.BLACK);

        // Icon
        appIcon.getLayoutParams().height = UiUtils.dpToPixels(130, ctx);
        appIcon.getLayoutParams().width = UiUtils.dpToPixels(130, ctx);
        appIcon.setImageRadius(0.3f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
        params.setMargins(0, UiUtils.dpToPixels(10, ctx), 0, 0);

        int padding = UiUtils.dpToPixels(1, ctx);
        appIcon.setPadding(padding, padding, padding, padding);

        // Resetting to the default icon first keeps a recycled cell from showing the previous
        // webzine's image. The default stays when Utils.isStringValid rejects the icon string.
        appIcon.setImageResource(R.drawable.mygb_default_icon_small);

        if(Utils.isStringValid(webzine.getIcon())) {
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.mygb_default_icon_small);
            DataManager.instance().loadItemImage(webzine.getIcon(),appIcon,bitmap);
        }

        // Publication status text
        pubStatus.setGravity(Gravity.CENTER);
        pubStatus.setTextSize(12);
        pubStatus.setTextColor(parent.getResources().getColor(R.color.dimgrey));

        // getState() must not be null here. Only "published" and "waiting" show text.
        if(webzine.getState().equals("published")) {
            pubStatus.setText(ctx.getString(R.string.app_status_published) + " " + UiUtils.toLocalShortDate(webzine.getPubDate(),ctx));
        } else if(webzine.getState().equals("waiting")) {
            pubStatus.setText(ctx.getString(R.string.app_status_waiting));
        } else {
            // Clearing matters for recycled cells, which would otherwise keep the previous
            // webzine's status.
            pubStatus.setText("");
        }

        return webzineContainer;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread, so the displayed list is only swapped on the UI thread.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

                // The original list is untouched; only the displayed reference changes, and
                // notifyDataSetChanged makes the grid read getCount and getView again.
                mAppsDetails = (List<KeyValuePair<Webzine, Bitmap>>)results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {

                Filter.FilterResults results = new Filter.FilterResults();
                // Trimming and lower-casing make matching case-insensitive and ignore surrounding
                // spaces. A query of only spaces counts as empty and yields the full list.
                String cleanedConstraint = constraint.toString().trim().toLowerCase();
                List<KeyValuePair<Webzine, Bitmap>> filteredList = new ArrayList<KeyValuePair<Webzine, Bitmap>>();

                if(!cleanedConstraint.isEmpty()) {

                    int pairsNumber = mOriginalAppsDetails.size();

                    for(int c = 0; c < pairsNumber; c++) {

                        //Webzine of the pair
                        Webzine webzine = mOriginalAppsDetails.get(c).getKey();

                        //Getting properties for search filter
                        String title = webzine.getName();
                        String id = webzine.getIdentifiant();

                        /* **  FILTER LIST */
                        if(title!= null && title.toLowerCase().contains(cleanedConstraint)) {
                            //==== First, filter by webzine title
                            filteredList.add(mOriginalAppsDetails.get(c));
                        } else if(id != null ) {

                            // The identifier is checked only when the title misses, so each
                            // webzine is added at most once. Example: with identifier
                            // "duoapps-barber42", the query "barber" matches through the id even
                            // if the title does not. The query "duoapps" cannot match through the
                            // id, because the prefix is removed.
                            String cleanedAppId = id;
                            if(cleanedAppId.startsWith("duoapps-")) {
                                cleanedAppId = cleanedAppId.replaceAll("^duoapps-","");
                            }

                            //==== Second, filter by webzine Id (without "duoapps-") if needed
                            if(cleanedAppId.toLowerCase().contains(cleanedConstraint)) {
                                filteredList.add(mOriginalAppsDetails.get(c));
                            }
                        }
                    }
                } else {

                    // An empty query copies the whole original list into a new list, so after
                    // filtering the displayed list is a different object from the original.
                    filteredList.addAll(mOriginalAppsDetails);
                }

                results.count = filteredList.size();
                results.values = filteredList;

                return results;
            }
        };

        return filter;
    }
}
