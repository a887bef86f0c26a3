/*
 * Base ApiCallback that does nothing on start or success, logs errors, and shows the no-network
 * snackbar on the activity's content view. Subclasses such as SettingsCallback override it and
 * call super to keep this behavior.
 */
package fr.elrilor.kliner.api;

import android.app.Activity;
import android.util.Log;

import fr.elrilor.kliner.util.UiHelper;

public class DefaultCallback implements ApiCallback{
    public Activity activity;

    public DefaultCallback(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onStart(){

    }
    @Override
    public void onSuccess(Response response){

    }
    @Override
    public void onError(String message, Response response){
        if(response != null){
            Log.e("Error", "message : "+message + "\nresponse : " + response.statusCode + " " + response.body);
        } else{
            Log.e("Error", "message : "+message);
        }
    }
    @Override
    public void onNoConnection(){
        // activity must be non-null here, since its content view is looked up.
        UiHelper.showNoNetworkSnackbar(activity.findViewById(android.R.id.content));
    }
}
