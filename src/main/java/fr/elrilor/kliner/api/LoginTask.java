/*
 * Logs the user in off the UI thread, then either loads the main data or reports the result.
 * doInBackground posts the username and password as a form to login_check, parses a token, and
 * stores the token and credentials. On the UI thread a token either chains a MainDataTask with the
 * same callback or, when loadDataAfter is false, calls onSuccess(null). No token becomes onError
 * with the wrong-password text. Start it with execute(username, password).
 */
package fr.elrilor.kliner.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.prefs.AppPreferences;
import fr.elrilor.kliner.util.HttpClient;
import fr.elrilor.kliner.util.UrlEncoder;

import java.net.URLEncoder;
import java.util.Date;

public class LoginTask extends AsyncTask {
    ProgressDialog progressDialog;
    protected ApiCallback callback = null;
    Context context;
    /**
     * showProgress controls both creating the dialog in onPreExecute and dismissing it in
     * handleToken. loadDataAfter defaults to true, and only the four-argument constructor changes
     * it.
     */
    boolean showProgress, loadDataAfter = true;


    public LoginTask(Context context, ApiCallback callback, boolean showProgress) {
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    public LoginTask(Context context, ApiCallback callback, boolean showProgress, boolean loadDataAfter) {
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
        this.loadDataAfter = loadDataAfter;
    }

    protected String login(String... params) {
        String usr = params[0], pass = params[1];
        if (usr == null || pass == null)
            return null;
        try {
            String encUsr = UrlEncoder.encodePlus(usr);
            // The password is URL-encoded as UTF-8, so & or = inside it cannot split the form
            // fields; the username goes through UrlEncoder.encodePlus.
            String body = "_username=" + encUsr + "&_password=" + URLEncoder.encode(pass, "UTF-8");

            Date start = new Date(System.currentTimeMillis());
            Response response = HttpClient.postForm("login_check", body, null);
            String tkn = JsonCodec.parseToken(response);
            // Credentials are saved only when a token came back, and the username is saved in its
            // encoded form. The token itself is set on Application even when it is null.
            if (tkn != null) {
                AppPreferences.saveCredentials(encUsr, pass);
            }
            Application.getInstance().setToken(tkn);

            Date end = new Date(System.currentTimeMillis());
            double diff = (end.getTime()-start.getTime())/1000.;
            Log.e("parse", "send:get:parse:persist :" + diff);

            Log.e("token", "status : " + response.statusCode);
            return tkn;
        } catch (Exception e) {
            Log.e("error getting token", e.toString());
        }
        return null;
    }

    protected void handleToken(String token) {
        super.onPostExecute(token);
        Log.e("GetToken", "GetToken onPostExecute...");
        if(showProgress) progressDialog.dismiss();
        if (callback != null){
            if(token != null){ // Success
                if(loadDataAfter){
                    // The chained task runs without its own dialog and reports to the same
                    // callback, so onSuccess then carries MainDataTask's response.
                    new MainDataTask(context,callback, false).execute(new String[]{token});
                } else{
                    callback.onSuccess(null);
                }
            } else{ // Error
                callback.onError(context.getString(R.string.wrong_pass), null);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute must be given exactly two Strings: the username, then the password.
        return login((String) params[0], (String) params[1]);
    }

    @Override
    protected void onPostExecute(Object token) {
        handleToken((String)token);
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
