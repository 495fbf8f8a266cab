/*
 * Shows bookmarked category links as a list of images, and a tap on a row opens the supplier
 * detail screen for that link. A list view asks getCount for the size and getView for each row.
 * getView reuses recycled rows through a holder stored as the view tag, resolves the image path
 * and loads it in the background through the shared ImageLoader.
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
import dorrirel.httpbeautyonclick.ae.model.CategoryLink;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookmarkAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference after construction, so getCount and getView always read
     * that same list.
     */
    ArrayList<CategoryLink> items = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    public BookmarkAdapter(Context context, ArrayList<CategoryLink> items)
    {
        this.context = context;
        this.items = items;
        // The inflater is fetched once here and reused for every new row.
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
        BookmarkViewHolder holder;
        // Only a null convertView inflates a new row; a recycled row already carries its holder in
        // the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_bookmark, null);
            holder = new BookmarkViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        }
        else
        {
            holder = (BookmarkViewHolder)convertView.getTag();
        }



        // Any path containing "http" anywhere is used as it is; others, such as "logo.png", are
        // appended to the fixed supplier-image base URL.
        if (items.get(position).getImage().contains("http"))
        {
            imageLoader.displayImage(items.get(position).getImage(), holder.image);
        }
        else
        {
            imageLoader.displayImage("http://shop.example/multimedia/suppliers/"+items.get(position).getImage(), holder.image);
        }

        // The listener is set on every bind because a recycled row may now show another position;
        // the final position makes the callback read the item it was bound for. The context must
        // be a MainActivity or the cast fails.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).showFragment(SupplierDetailFragment.newInstance(items.get(position).getSupplierId(), items.get(position).getCategoryId()), true, false);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's ImageView so a recycled row skips findViewById.
     */
    public class BookmarkViewHolder
    {
        ImageView image;
    }
}
