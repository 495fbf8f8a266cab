/*
 * Feeds a spinner with text labels, each row paired with a flag image chosen by its position. The
 * closed view and the drop-down rows both come from getSpinnerView, which inflates a fresh cell on
 * every call instead of reusing convertView.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import dorrirel.httpbeautyonclick.ae.beauty.R;

import java.util.ArrayList;

public class SpinnerFlagAdapter implements SpinnerAdapter {
	private ArrayList<String> items;
	private Context context;
	private LayoutInflater inflater;

	public SpinnerFlagAdapter(Context context, ArrayList<String> strings) {
		this.items = strings;
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Positions 0 to 4 get fixed flag drawables and any later position keeps whatever image the
	 * cell layout sets, so the labels must come in the order of those flags.
	 */
	public View getSpinnerView(int position, View convertView, ViewGroup parent) {
		View cellView = inflater.inflate(R.layout.spinner_cell_view, parent,
				false);
		TextView txtTitle = (TextView) cellView.findViewById(R.id.txt_title);
		ImageView iv_flag = (ImageView) cellView.findViewById(R.id.iv_flag);
		txtTitle.setText(items.get(position));
		if(position==0){
			iv_flag.setImageResource(R.drawable.flag_971);
		}else if(position==1){
			iv_flag.setImageResource(R.drawable.flag_966);
		}else if(position==2){
			iv_flag.setImageResource(R.drawable.flag_973);
		}else if(position==3){
			iv_flag.setImageResource(R.drawable.flag_968);
		}else if(position==4){
			iv_flag.setImageResource(R.drawable.flag_965);
		}
		
		return cellView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getSpinnerView(position, convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		// Returns the label string itself.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * One view type for all rows, matching getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getSpinnerView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Always false, whatever the list holds; getCount gives the real size.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Observers are not kept, so the spinner is never told about later changes to items.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
