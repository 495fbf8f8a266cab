/*
 * Lists supplier summaries as clickable images, and each image opens that supplier's detail
 * screen. Rows are recycled through a holder kept in the view tag. getView resolves each image
 * path against a fixed admin-image base when the path is not already absolute, then loads it with
 * the shared ImageLoader.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.fragment.SupplierDetailFragment;
import dorrirel.httpbeautyonclick.ae.model.SupplierSummary;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    ArrayList<SupplierSummary> items = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    public CategoryAdapter(Context context, ArrayList<SupplierSummary> items)
    {
        this.context = context;
        // Keeps a reference to the caller's list; getCount and getView read it directly on every
        // call.
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        // A new row is inflated without a parent and gets a holder in its tag; a recycled row
        // reuses its holder.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_category_product, null);
            holder = new CategoryViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.img_category);

            convertView.setTag(holder);
        }
        else
        {
            holder = (CategoryViewHolder)convertView.getTag();
            holder.image = (ImageView)convertView.findViewById(R.id.img_category);
        }



        // A path containing "http" is treated as complete; otherwise it is appended to the
        // admin-image base, so "a.jpg" becomes the base followed by "a.jpg".
        if (items.get(position).getImage().contains("http"))
        {
            imageLoader.displayImage(items.get(position).getImage(), holder.image);
        }
        else
        {
            imageLoader.displayImage("http://shop.example/multimedia/admin/"+items.get(position).getImage(), holder.image);
        }


        // Only the image is clickable, not the whole row. The detail screen always receives "1" as
        // its second argument rather than a category taken from the item, and the context must be
        // a MainActivity.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).showFragment(SupplierDetailFragment.newInstance(items.get(position).getSupplierId(), "1"), true, false);
            }
        });

        return convertView;
    }

    /**
     * Holds the row image so getView can reach it without another lookup.
     */
    public class CategoryViewHolder
    {
        ImageView image;
    }
}
