/*
 * Feeds place suggestions from the Google Places API into a dropdown list. Typing runs the filter
 * from getFilter: performFiltering runs on a worker thread and blocks on a predictions query
 * limited to the bounds and filter given at construction. publishResults then swaps the result
 * list into predictions on the main thread. getCount, getItem and getView all read predictions
 * rather than ArrayAdapter's own storage, and each row shows a prediction's primary and secondary
 * text with the matched parts in bold.
 */
package fr.elrilor.kliner.missions;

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

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {
    /**
     * One span instance is reused for every row; Places applies it to the characters that match
     * the query.
     */
    private static final CharacterStyle BOLD_STYLE = new StyleSpan(Typeface.BOLD);
    /**
     * The current suggestions; null before the first query and after a failed one, which getCount
     * reads as zero rows.
     */
    ArrayList<AutocompletePrediction> predictions;
    private GoogleApiClient apiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter autocompleteFilter;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient apiClient,
                                    LatLngBounds bounds, AutocompleteFilter autocompleteFilter) {
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.autocompleteFilter = autocompleteFilter;
    }

    /**
     * Returns a frozen list of predictions, or null when the client is not connected or the call
     * fails. This must run off the main thread, because await blocks for up to 60 seconds.
     */
    private ArrayList<AutocompletePrediction> getAutocompletePredictions(CharSequence constraint) {
        ArrayList<AutocompletePrediction> resultList;
        if (this.apiClient.isConnected()) {
            Log.i("PlaceAutocomplAdapter", "Starting autocomplete query for: " + constraint);
            AutocompletePredictionBuffer results = Places.GeoDataApi
                    .getAutocompletePredictions(apiClient, constraint.toString(),
                    bounds, autocompleteFilter).await(60, TimeUnit.SECONDS);
            Status status = results.getStatus();
            if (!status.isSuccess()) {
                Log.e("PlaceAutocomplAdapter", "Error getting autocomplete prediction API call: " + status.toString());
                // The buffer holds resources until it is released, so the failure path releases it
                // too.
                results.release();
                return null;
            }
            Log.i("PlaceAutocomplAdapter", "Query completed. Received " + results.getCount()
                    + " predictions.");
            // Copies the predictions into a plain list and closes the buffer, so the list stays
            // usable after the buffer is gone.
            resultList = DataBufferUtils.freezeAndClose(results);
        } else {
            Log.e("PlaceAutocomplAdapter", "Google API client is not connected for autocomplete query.");
            resultList = null;
        }
        return resultList;
    }

    /**
     * Positions are valid only below getCount of the current predictions list.
     */
    public AutocompletePrediction getPrediction(int position) {
        return predictions.get(position);
    }

    @Override
    public int getCount() {
        return predictions != null ? predictions.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Choosing a suggestion puts its full text, primary and secondary parts together,
                // into the input.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint returns empty results without querying. The list is only read
                // here; publishResults swaps it in on the main thread.
                if (constraint != null) {
                    ArrayList<AutocompletePrediction> found = getAutocompletePredictions(constraint);
                    if (found != null) {
                        results.values = found;
                        results.count = found.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null constraint leaves predictions unchanged; a failed query empties them.
                if (constraint != null)
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call inflates or reuses the two-line layout; both of its lines are then
        // overwritten with the prediction's texts.
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getPrediction(position);
        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);
        textView1.setText(item.getPrimaryText(BOLD_STYLE));
        textView2.setText(item.getSecondaryText(BOLD_STYLE));
        return row;
    }
}
