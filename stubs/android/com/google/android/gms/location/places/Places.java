// Stand-in for the old Google Places API's Places (com.google.android.gms.location.places is not
// served at all; its client would forward to the Google Play services app, which no machine here
// has). Autocomplete asks the Places web service directly: the base URL comes from the system
// property kliner.places.url, so a run points it at the stub server. The query alone is sent; the
// bounds and filter are not.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class Places {
    // Codes of the real client's CommonStatusCodes.
    private static final int NETWORK_ERROR = 7, INTERNAL_ERROR = 8, ERROR = 13;

    public static final Api<?> GEO_DATA_API = new Api<>();

    public static final GeoDataApi GeoDataApi = (client, query, bounds, filter) -> new PendingResult<AutocompletePredictionBuffer>() {
        @Override
        public AutocompletePredictionBuffer await(long time, TimeUnit units) {
            ArrayList<AutocompletePrediction> predictions = new ArrayList<>();
            try {
                URL url = new URL(System.getProperty("kliner.places.url", "https://maps.googleapis.com/maps/api/place/")
                        + "autocomplete/json?input=" + URLEncoder.encode(query, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Connect and read each get the whole wait, so await can run past the time given,
                // while the real await returns once that time is up.
                connection.setConnectTimeout((int) units.toMillis(time));
                connection.setReadTimeout((int) units.toMillis(time));
                JSONObject answer;
                try (InputStream in = connection.getInputStream()) {
                    answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } finally {
                    connection.disconnect();
                }
                String status = answer.getString("status");
                if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                    return new AutocompletePredictionBuffer(new Status(ERROR, status), predictions);
                }
                JSONArray found = answer.optJSONArray("predictions");
                for (int i = 0; found != null && i < found.length(); i++) {
                    predictions.add(new AutocompletePrediction(found.getJSONObject(i)));
                }
                return new AutocompletePredictionBuffer(new Status(0, status), predictions);
            } catch (IOException e) {
                return new AutocompletePredictionBuffer(new Status(NETWORK_ERROR, e.toString()), predictions);
            } catch (JSONException e) {
                return new AutocompletePredictionBuffer(new Status(INTERNAL_ERROR, e.toString()), predictions);
            }
        }
    };

    private Places() {
    }
}
