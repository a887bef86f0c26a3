/*
 * Runs one authenticated server request on a background thread and reports the result on the main
 * thread. onPreExecute calls the listener's onStart and may show a blocking loading dialog.
 * doInBackground hands the request to request, which makes the HTTP call, logs it and turns any
 * exception into null. onPostExecute passes that result to handleResponse, which closes the dialog
 * and calls onSuccess or onError.
 */
package fr.elrilor.kliner.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.util.HttpClient;
import fr.elrilor.kliner.util.RequestLogger;

public class ApiTask extends AsyncTask<Request, Void, Response> {

    /**
     * Optional; when null, the task runs without any start, success or error callback.
     */
    protected ApiCallback listener = null;
    Context context;
    /**
     * Created only in onPreExecute and only when showProgress is true, so otherwise it stays null.
     */
    ProgressDialog progressDialog;
    boolean showProgress;

    public ApiTask(Context context, ApiCallback listener, boolean showProgress) {
        this.context = context;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    /**
     * Only the first request is used, and the array must hold at least one element because it is
     * indexed before the try. A null request skips everything and yields null.
     */
    protected Response request(Request... params) {
        Response response = null;
        Request request = params[0];
        if (request != null) {
            RequestLogger logger = new RequestLogger(request.path);
            try {
                logger.markStart();
                // the request type selects which server call is made
                switch (request.method) {
                    // Method codes are 1 for a JSON POST, 2 for a GET with query and headers, 3
                    // for PUT, 4 for DELETE and 5 for the avatar upload. Each call carries the
                    // current application token.
                    case 1:
                        response = HttpClient.postJson(request.path, request.body, Application.getInstance().getToken());
                        break;
                    case 2:
                        response = HttpClient.getWithAuthorization(request.path, Application.getInstance().getToken(), request.queryParams, request.headers);
                        break;
                    case 3:
                        response = HttpClient.put(request.path, request.body, Application.getInstance().getToken());
                        break;
                    case 4:
                        response = HttpClient.delete(request.path, request.body, Application.getInstance().getToken());
                        break;
                    case 5:
                        response = HttpClient.uploadAvatar(request.file, Application.getInstance().getToken());
                        break;
                }

                // If no case matched, for example method code 6, response is still null here, so
                // reading its body throws and the catch turns the result into null.
                logger.logMessage("send " + request.path, request.body);
                logger.logElapsed();
                logger.logResponse(response.body);
            } catch (Exception e) {
                logger.logError(e.toString());
                response = null;
            }
        }

        return response;
    }


    protected void handleResponse(Response response) {
        super.onPostExecute(response);

        if (showProgress && progressDialog != null) {
            progressDialog.dismiss();
        }

        if (listener != null) {
            // Codes below 400 count as success; a 404, a 500 or a null response goes to onError
            // with the generic server error text.
            if (response != null && response.statusCode < 400) {
                listener.onSuccess(response);
            } else {
                listener.onError(context.getString(R.string.server_error), response);
            }
        }
    }

    @Override
    protected Response doInBackground(Request... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(Response result) {
        handleResponse(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {
            listener.onStart();
        }
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading));
            // Not cancelable, so the dialog stays up until handleResponse dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
