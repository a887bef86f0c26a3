/*
 * Looks up one place id on the places details service off the UI thread and delivers it as a
 * SmallAddress through the callback. The base URL comes from the kliner.places.url system property
 * and falls back to the public Google Places endpoint. Success wraps the address in a Response;
 * failure reports the not-authorized text. Start it with execute(placeId).
 */
package fr.elrilor.kliner.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.model.SmallAddress;
import fr.elrilor.kliner.util.HttpClient;

import java.util.Date;

public class PlaceDetailsTask extends AsyncTask {
    ProgressDialog progressDialog;
    protected ApiCallback callback = null;
    Context context;
    boolean showProgress;


    public PlaceDetailsTask(Context context, ApiCallback callback, boolean showProgress) {
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    protected SmallAddress fetchPlace(String... params) {
        String placeId = params[0];
        if (placeId == null)
            return null;
        try {
            // The place id is appended to the query as given, so id abc gives base +
            // details/json?placeid=abc, followed by the key parameter.
            String url = System.getProperty("kliner.places.url", "https://maps.googleapis.com/maps/api/place/") + "details/json?placeid=" + placeId
                + "&key=YOUR_GOOGLE_PLACES_API_KEY";

            Date start = new Date(System.currentTimeMillis());
            Response response = HttpClient.executeGet(url);
            SmallAddress address = JsonCodec.parseSmallAddress(response);
            Date end = new Date(System.currentTimeMillis());
            double diff = (end.getTime()-start.getTime())/1000.;
            Log.e("parse", "send:get:parse:persist :" + diff);

            return address;
        } catch (Exception e) {
            Log.e("error getting token", e.toString());
        }
        return null;
    }

    protected void handlePlace(SmallAddress address) {
        super.onPostExecute(address);
        Log.e("GetPlaceData", "GetPlaceData onPostExecute...");
        if(showProgress) progressDialog.dismiss();
        if (callback != null){
            if(address != null){ // Success
                // This Response has no body and status 0 and carries the address in data, so
                // callers read response.data, not body or statusCode.
                Response response = new Response(null, 0);
                response.data = address;
                callback.onSuccess(response);
            } else{ // Error
                // The same not-authorized message is used whatever made the lookup fail.
                callback.onError(context.getString(R.string.not_authorized), null);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPlace((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object address) {
        handlePlace((SmallAddress)address);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null)
            callback.onStart();

        if(showProgress){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
