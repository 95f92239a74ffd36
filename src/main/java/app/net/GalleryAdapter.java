/*
 * Feeds an adapter-backed view one image cell per file path in the list. getView inflates
 * img_item_gallery only when no recycled view is given, keeps its ImageView in a ViewHolder set as
 * the view's tag, and decodes the file from disk on every call.
 */
package app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import torlatia.com.yrbso.poets.R;

public class GalleryAdapter extends BaseAdapter {

    private ArrayList<String> paths;
    private Context context;
    private LayoutInflater inflater;

    public GalleryAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        this.inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View view = null;

        // A recycled view already carries its ViewHolder as tag, so inflating and looking up the
        // ImageView happen only for new cells.
        if (convertView == null) {

            holder = new ViewHolder();

            view = inflater.inflate(R.layout.img_item_gallery, null);
            holder.imageView = view.findViewById(R.id.imgItem);

            view.setTag(holder);
        } else {

            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        // The image view's id becomes the row position, replacing the id it had from the layout.
        holder.imageView.setId(position);

        try {

            String imagePath = paths.get(position);
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

            // Scales to exactly 300 by 300 whatever the file's shape, so a 600 by 300 picture is
            // squeezed. If decoding gave null, this throws and the catch leaves the view showing
            // whatever picture it already had.
            bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);

            holder.imageView.setImageBitmap(bitmap);
            holder.imageView.setAdjustViewBounds(true);
        }
        catch(Throwable t) {

        }

        holder.position = position;

        return view;
    }

    class ViewHolder {

        ImageView imageView;

        int position;
    }


}

