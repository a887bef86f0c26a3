package fr.elrilor.kliner.util;

import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

/**
 * A simple gate/connector to communicate with Google Api from an activity 
 */
public class GoogleApiConnector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	/**
	 * Only the single Api passed to the constructor is ever added; buildClient reads index 0.
	 */
	ArrayList<Api> apis;
	GoogleApiClient client;
	ResolutionListener listener;
	FragmentActivity activity;
	/**
	 * Stays true while a resolution or error dialog is pending, so later failures are ignored
	 * until onActivityResult sees request code 1001.
	 */
	public boolean resolvingError = false;
	
	public GoogleApiConnector(FragmentActivity activity, Api api, ResolutionListener listener) {
		super();
		this.activity = activity;
		apis = new ArrayList<>();
		apis.add(api);
		this.listener = listener;
		// The client is built as soon as the connector is created, so the activity must be usable
		// at construction time.
		buildClient();
	}
	
	/* Creates a dialog for an error message */
	private void showErrorDialog(int errorCode) {
		// Create a fragment for the error dialog
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		// Pass the error that should be displayed
		Bundle args = new Bundle();
		// ErrorDialogFragment reads the error code back under this same "dialog_error" key.
		args.putInt("dialog_error", errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(activity.getSupportFragmentManager(), "errordialog");
	}


	
	protected synchronized void buildClient(){
		client = new GoogleApiClient.Builder(activity)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(apis.get(0))
		.build();
		client.connect();
	}
	
	
	

	@Override
	public void onConnectionSuspended(int cause) {
		// The listener may be null. The suspension cause is passed on as the error code.
		if(listener != null)listener.onConnectionError(cause);
	}
	
	

	/**
	 * The host activity must forward its results here. Otherwise resolvingError never goes back to
	 * false.
	 */
	public void onActivityResult(int requestCode, int resultCode){
		// 1001 must match the request code used in onConnectionFailed and in ErrorDialogFragment.
		if (requestCode == 1001) {
			resolvingError=false;
			if (resultCode == activity.RESULT_OK) {
				// Make sure the app is not already connected or attempting to connect
				if (!client.isConnecting()
						&& !client.isConnected()) {
					// Retry connection.
					client.connect();
				}
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if(listener != null)listener.onConnected(connectionHint);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (resolvingError == false) {
			if (result.hasResolution()) {
				try {
					// This is set before the call and cleared again if the call throws.
					resolvingError = true;
					result.startResolutionForResult(activity, 1001);
				} catch (IntentSender.SendIntentException e) {
					// There was an error with the resolution intent. Try again.
					resolvingError = false;
					client.connect();
				}
			} else {
				// Show an error dialog for the error code
				showErrorDialog(result.getErrorCode());
				resolvingError = true;
			}
		}
	}
	
	public GoogleApiClient getClient(){
		return client;
	}
}
