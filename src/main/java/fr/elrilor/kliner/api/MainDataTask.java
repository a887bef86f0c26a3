/*
 * Fetches the logged-in client's main data with a token, off the UI thread, and stores the parsed
 * result on Application. On the UI thread, a status below 400 links the Parse installation to the
 * current user, clears the refresh flag and calls onSuccess with the raw response. Any other
 * status, a null response or a thrown exception gives onError with the server-error text.
 * LoginTask starts this task with the token right after a successful login.
 */
package fr.elrilor.kliner.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseInstallation;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.model.MainRes;
import fr.elrilor.kliner.prefs.AppPreferences;
import fr.elrilor.kliner.util.HttpClient;

import java.util.Date;

public class MainDataTask extends AsyncTask {
    ProgressDialog progressDialog;
    protected ApiCallback callback = null;
    Context context;
    boolean showProgress;


    public MainDataTask(Context context, ApiCallback callback, boolean showProgress) {
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    /**
     * Links the current Parse installation to the client id. getCurrentUser() must be non-null here,
     * since this runs outside any try.
     */
    private void saveInstallation(){
        ParseInstallation pi = ParseInstallation.getCurrentInstallation();
        pi.put("client_id", Application
            .getInstance().getCurrentUser().getId());
        pi.saveInBackground();
    }

    protected Response loadMainData(String... params) {
        String token = params[0];
        if (token == null)
            return null;
        try {
            Date start = new Date(System.currentTimeMillis());

            // The token is sent as authorization on a read of client. Parsing and storing happen
            // here, before handleResult checks the status.
            Response response =
                HttpClient.getWithAuthorization("client", token, null, null);
            MainRes mainRes = JsonCodec.parseMainRes(response);
            Application.getInstance().setMainRes(mainRes);

            Date end = new Date(System.currentTimeMillis());
            double diff = (end.getTime()-start.getTime())/1000.;
            Log.e("parse GetMainData", "send:get:parse:persist :" + diff);

            Log.e("MainData", response.body);
            return response;
        } catch (Exception e) {
            Log.e("error GetMainData", e.toString());
        }
        return null;
    }

    protected void handleResult(Response response) {
        super.onPostExecute(response);
        Log.e("GetMainData", "GetMainData onPostExecute...");
        if(showProgress) progressDialog.dismiss();
        if (callback != null){
            // Status 399 or lower counts as success, as with 200. A status of 401 or 500 goes to
            // the error branch, as does a null response.
            if(response != null && response.statusCode < 400){ // Success
                saveInstallation();
                AppPreferences.setShouldRefresh(false);
                callback.onSuccess(response);
            } else{ // Error
                callback.onError(context.getString(R.string.server_error), null);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params array itself must be a String[], as LoginTask supplies with new
        // String[]{token}. A plain varargs call through the raw AsyncTask type would build an
        // Object[] and fail this cast.
        return loadMainData((String[])params);
    }

    @Override
    protected void onPostExecute(Object response) {
        handleResult((Response)response);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showProgress){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
