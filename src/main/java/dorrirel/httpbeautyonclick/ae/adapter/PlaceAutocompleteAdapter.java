/*
 * Offers Google Places autocomplete predictions as a dropdown source for a text field. The
 * Filter's performFiltering runs off the UI thread and calls getAutocompleteResults, which blocks
 * on the Places request, then copies the returned buffer into a plain list. publishResults then
 * swaps that list into predictions on the UI thread. getCount, getItem and getView all read
 * predictions, and rows show primary and secondary text with the matched parts in bold. When a
 * prediction is picked, convertResultToString supplies its full text for the field.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("rawtypes")
public class PlaceAutocompleteAdapter extends ArrayAdapter implements
        Filterable {
    /**
     * Only publishResults fills this, on the UI thread. It is null until a query returns results
     * and is set back to null when a query fails; getCount then reports no rows.
     */
    private ArrayList<AutocompletePrediction> predictions;
    /**
     * It must already be connected when filtering runs, or every query yields no predictions.
     */
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * Both bounds and filter are passed unchanged to every getAutocompletePredictions call.
     */
    private LatLngBounds bounds;
    private AutocompleteFilter filter;

    /**
     * One shared bold span is passed to getPrimaryText and getSecondaryText to mark the matched
     * substrings.
     */
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);

    @SuppressWarnings("unchecked")
    public PlaceAutocompleteAdapter(Context context, com.google.android.gms.common.api.GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        // The base ArrayAdapter supplies the two-line row layout, with text1 as its text field.
        // Its own item list stays empty because getCount and getItem are overridden.
        super(context, android.R.layout.simple_expandable_list_item_2,
                android.R.id.text1);
        this.apiClient = googleApiClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<AutocompletePrediction> getAutocompleteResults(CharSequence constraint) {
        // When apiClient.isConnected() is false, no request is made and null is returned.
        if (apiClient.isConnected()) {
            Log.i("PlaceAutocompleteAdapter", "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a result.
            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions = Places.GeoDataApi.getAutocompletePredictions(apiClient, constraint.toString(), bounds, filter)
                    .await(60L, TimeUnit.SECONDS);

            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Toast.makeText(getContext(),
                        "Error contacting API: " + status.toString(),
                        Toast.LENGTH_SHORT).show();
                Log.e("PlaceAutocompleteAdapter", "Error getting autocomplete prediction API call: "
                        + status.toString());
                // The buffer has to be released by hand on this path because freezeAndClose, which
                // would close it, is never reached.
                autocompletePredictions.release();
                return null;
            }

            Log.i("PlaceAutocompleteAdapter", "Query completed. Received " + autocompletePredictions.getCount() + " predictions.");
            // freezeAndClose copies every prediction into a frozen object and closes the buffer,
            // so the returned list stays valid after the buffer is gone.
            return com.google.android.gms.common.data.DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        Log.e("PlaceAutocompleteAdapter", "Google API client is not connected for autocomplete query.");
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, a disconnected client or a failed call all leave results with
                // null values and a count of 0.
                if (constraint != null) {
                    ArrayList<AutocompletePrediction> found = getAutocompleteResults(constraint);
                    if (found != null) {
                        results.values = found;
                        results.count = found.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null) {
                    // With a non-null constraint, a failed query stores null and empties the list.
                    // A null constraint keeps the previous predictions.
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                }
                // A positive count refreshes the rows. Zero invalidates the data set so the
                // dropdown treats it as having no data.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // Passing null gives the full text with no bold styling, which suits the plain
                    // text put into the field.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
        return filter;
    }

    public AutocompletePrediction getPrediction(int position) {
        // Positions index the list published most recently by publishResults.
        return predictions.get(position);
    }

    @Override
    public int getCount() {
        return predictions == null ? 0 : predictions.size();
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or recycles the two-line row. Both text fields are then
        // overwritten below.
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getPrediction(position);
        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);
        textView1.setText(item.getPrimaryText(boldStyle));
        textView2.setText(item.getSecondaryText(boldStyle));

        return row;
    }

}
