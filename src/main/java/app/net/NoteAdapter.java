/*
 * Binds note rows, each a map of string fields, into a list using a view-holder cached in the
 * row's tag, showing a fixed heading with the note text and date.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.db.DatabaseHelper;
import torlatia.com.yrbso.poets.R;

public class NoteAdapter extends ArrayAdapter<LinkedHashMap<String, String>> {
    private Context context;
    private int layoutRes;
    private ArrayList<LinkedHashMap<String, String>> items;
    private DatabaseHelper imageLoader;
    public NoteAdapter(Context context, int layoutResourceId,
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
        NoteViewHolder holder = null;

        if (row == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
            holder = new NoteViewHolder();
            holder.title = row.findViewById(R.id.txttitle);
            holder.note = row.findViewById(R.id.txtnote);
            holder.date = row.findViewById(R.id.txtdate);
            row.setTag(holder);
        } else {
            holder = (NoteViewHolder) row.getTag();
        }
        LinkedHashMap<String, String> item = items.get(position);

        // Every row shows the same heading; only the text and date come from the item.
        holder.title.setText("اشعار");
        // Reads the note_text and note_date keys; no other keys in the map are used.
        holder.note.setText(item.get("note_text"));
        holder.date.setText(item.get("note_date"));

        return row;
    }

    /**
     * Built once per inflated row and reused through the tag, so findViewById runs only on
     * inflation.
     */
    private class NoteViewHolder {

        private TextView title, note, date;

    }
}
