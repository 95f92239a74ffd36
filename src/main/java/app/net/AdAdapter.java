/*
 * Binds ad rows, each a map of string fields, into a list. getView inflates a row once and caches
 * its views in a holder kept as the row's tag, then rebinds that holder whenever the row is
 * recycled. A row with an image path passes the server URL and its image view to the helper's load
 * method. A row whose link contains "http" opens that link in a viewer when tapped.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.db.DatabaseHelper;
import torlatia.com.yrbso.poets.R;

public class AdAdapter extends ArrayAdapter<LinkedHashMap<String, String>> {
    private Context context;
    private int layoutRes;
    private ArrayList<LinkedHashMap<String, String>> items;
    private DatabaseHelper imageLoader;

    public AdAdapter(Context context, int layoutResourceId,
                        ArrayList<LinkedHashMap<String, String>> items) {

        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutRes = layoutResourceId;
        this.items = items;
        this.imageLoader = new DatabaseHelper(context);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        AdViewHolder holder = null;

        if (row == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
            holder = new AdViewHolder();
            holder.title = row.findViewById(R.id.txttitle);
            holder.note = row.findViewById(R.id.txtnote);
            holder.date = row.findViewById(R.id.txtdate);
            holder.image = row.findViewById(R.id.img);
            row.setTag(holder);
        } else {
            holder = (AdViewHolder) row.getTag();
        }
        // Every map needs path_img and ad_link keys; a missing key yields null, and the equals
        // calls below throw.
        final LinkedHashMap<String, String> item = items.get(position);

        holder.title.setText("اعلان");
        holder.note.setText(item.get("title"));
        holder.date.setText(item.get("date_created"));
        // Visibility is set in both branches because a recycled row may still show the previous
        // item's image state.
        if (!item.get("path_img").equals("")) {
            // The stored path is relative and is appended to AppUtils.serverUrl as it stands, with
            // no separator added.
            String imgu = AppUtils.serverUrl + item.get("path_img");

            imageLoader.load(imgu,holder.image);
            holder.image.setVisibility(View.VISIBLE);

        } else {
            holder.image.setVisibility(View.GONE);
        }
        // The link must be non-empty and contain "http" anywhere in the string; a value that does
        // not meet both conditions leaves the row with no click action.
        if (!item.get("ad_link").equals("") && item.get("ad_link").contains("http")) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is captured final, so the tap opens the link of the item bound when the
                    // listener was set.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.get("ad_link")));
                    context.startActivity(i);
                }
            });
        } else {
            // A recycled row must not keep the link of the item it showed before
            row.setOnClickListener(null);
        }

        return row;
    }

    private class AdViewHolder {

        private TextView title, note, date;
        private ImageView image;
    }
}
