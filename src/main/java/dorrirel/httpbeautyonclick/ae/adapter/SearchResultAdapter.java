/*
 * Shows each BookmarkItem as an image-only row, using the ViewHolder pattern on the item_bookmark
 * layout. Tapping a row asks the hosting MainActivity to show that supplier's detail screen. The
 * context passed in must therefore be a MainActivity, or the cast in the click handler fails.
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
import dorrirel.httpbeautyonclick.ae.model.BookmarkItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * The constructor replaces this with the caller's list, so both share one list.
	 */
	ArrayList<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public SearchResultAdapter(Context context,
			ArrayList<BookmarkItem> bookmarks) {
		super();
		this.bookmarks = bookmarks;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return bookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BookmarkViewHolder holder;

		if (convertView == null) {
			// The holder is created only with a new view and kept in its tag, so recycled rows
			// skip findViewById.
			convertView = inflater.inflate(R.layout.item_bookmark, null);

			holder = new BookmarkViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);

		} else {
			holder = (BookmarkViewHolder) convertView.getTag();
		}

		// Absolute URLs are loaded as they are, relative ones from the supplier image folder
		if(bookmarks.get(position).getImage().contains("http"))
		{
			imageLoader.displayImage(bookmarks.get(position).getImage(),
					holder.image);
		}
		else
		{
			imageLoader.displayImage("http://app-host.example/multimedia/suppliers/"+bookmarks.get(position).getImage(),
					holder.image);
		}
		
		// The listener is replaced on every bind, so a recycled row opens the supplier at its
		// current position. The position is final so the anonymous class can capture it.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) context).showFragment(
						SupplierDetailFragment.newInstance(
								bookmarks.get(position).getSupplierId(), bookmarks.get(position).getCategoryId()),
						true, false);

			}
		});
		return convertView;
	}

	public class BookmarkViewHolder {
		ImageView image;
	}

}
