/*
 * Binds work rows, each a map of string fields, into a list using a view-holder cached in the
 * row's tag. Each bind fills author, title, category, reason, content and dates from the map and
 * loads a .jpg image from the server. Each bind also wires share, show-details and edit buttons to
 * the current item. The edit button shows only for the logged-in client who owns the work, and it
 * opens AddWorkActivity with the work id.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.db.DatabaseHelper;
import torlatia.com.yrbso.poets.AddWorkActivity;
import torlatia.com.yrbso.poets.R;

public class WorkAdapter extends ArrayAdapter<LinkedHashMap<String, String>> {
    private Context context;
    private int layoutRes;
    private ArrayList<LinkedHashMap<String, String>> items;
    private DatabaseHelper imageLoader;
    public WorkAdapter(Context context, int layoutResourceId,
                        ArrayList<LinkedHashMap<String, String>> items) {

        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutRes = layoutResourceId;
        this.items = items;
        imageLoader = new DatabaseHelper(context);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        View row = convertView;
        final WorkViewHolder holder;


        if (row == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
            holder = new WorkViewHolder();
            holder.title = row.findViewById(R.id.txttitle);
            holder.category = row.findViewById(R.id.txtcat);
            holder.image = row.findViewById(R.id.img);
            holder.reason = row.findViewById(R.id.txtreason);
            holder.date = row.findViewById(R.id.txtdate);
            holder.content = row.findViewById(R.id.txtcontent);
            holder.shareButton = row.findViewById(R.id.imgshare);
            holder.detailsToggle = row.findViewById(R.id.txtdisplaycontent);
            holder.editButton = row.findViewById(R.id.imgedit);
            holder.author = row.findViewById(R.id.adeebname);
            row.setTag(holder);
        } else {
            holder = (WorkViewHolder) row.getTag();
        }
        final LinkedHashMap<String, String> item = items.get(position);


        String type = item.get("catadeebname");

        // When catadeebname is missing, a fixed author label is used instead.
        if(type==null)
        {
            type = "الشاعر";
        }
        // full_name must be present; only its first space-separated word is shown. For example,
        // "Ali Hasan" plus last_name "Omar" gives "Ali Omar".
        String[] name = item.get("full_name").split(" ");

        holder.author.setText(type+"/ "+name[0]+" "+item.get("last_name"));
        holder.title.setText(item.get("catworkname")+" بعنوان: "+item.get("title"));
        holder.category.setText(item.get("scopename")+ "/ "+ item.get("subcatname") +"/ "+item.get("agename"));
        // Any exception from the image step is swallowed, so the text fields below are still
        // bound.
        try
        {
            String path = item.get("path_img");



            // Only paths containing ".jpg" are loaded, and anything else, a missing path too,
            // shows the logo.
            if (path != null && path.contains(".jpg"))
            {


                String imgu = AppUtils.serverUrl + path;

                imageLoader.load(imgu,holder.image);

            }
            else
            {
                holder.image.setImageResource(R.drawable.logo);
            }

        }
        catch(Exception ex){}
        holder.reason.setText("مناسبة العمل: "+ item.get("reason"));
        holder.content.setText(item.get("work_content"));
        // date_created must be at least ten characters long, since only its first ten are shown
        // and a shorter value throws.
        holder.date.setText("تأريخ العمل: "+item.get("date_work")+" تأريخ الاضافة: "+item.get("date_created").substring(0,10));
        // The share text repeats the author line, then adds the title, reason and content, each on
        // its own line.
        String content = type+"/ "+name[0]+" "+item.get("last_name");
        content+="\n"+item.get("title");
        content+= "\n"+"مناسبة العمل: "+item.get("reason");
        content+="\n"+item.get("work_content");

            final String shareText = content;
        // Listeners are replaced on every bind, so a recycled row acts on its current item, not
        // the one it showed before.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(sendIntent, context.getResources()
                        .getString(R.string.app_name)));

            }
        });

        // The toggle flips the content between visible and gone; binding does not reset
        // visibility, so a recycled row keeps the state its last toggle left.
        holder.detailsToggle.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                    if(holder.content.getVisibility()==View.VISIBLE)
                    {
                        holder.content.setVisibility(View.GONE);
                    }
                else
                    {
                        holder.content.setVisibility(View.VISIBLE);
                    }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only the work id is passed; AddWorkActivity receives it under the "id" extra.
                intent.putExtra("id",item.get("id"));
                intent.setClass(context, AddWorkActivity.class);
                context.startActivity(intent);
            }
        });

        // adeeb_id must be present, since equals is called on it; the button shows only when it
        // matches the stored client_id.
        if(item.get("adeeb_id").equals(AppUtils.getCustomPref(context,"client_id")))
        {
            holder.editButton.setVisibility(View.VISIBLE);
        }
        else{
            holder.editButton.setVisibility(View.GONE);
        }

        // This check runs after the ownership check, so a logged-out user never sees the edit
        // button, even on a match.
        if(!AppUtils.isClientLoggedIn(context))
        {
            holder.editButton.setVisibility(View.GONE);
        }



        return row;
    }

    private class WorkViewHolder {

        private TextView title, category, reason,date,content,detailsToggle,author;
        private ImageView image,shareButton,editButton;
    }


}
