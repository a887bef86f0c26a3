package fr.elrilor.kliner.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GoogleApiAvailability;

public class ErrorDialogFragment extends DialogFragment{

	
	/** Called when creating the dialog */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the error code and retrieve the appropriate dialog
		int errorCode = this.getArguments().getInt("dialog_error");
		// 1001 matches the request code that GoogleApiConnector.onActivityResult checks.
		return GoogleApiAvailability.getInstance().getErrorDialog(
				this.getActivity(), errorCode, 1001);
	}

	/**
	 * Whatever getActivity() returns must implement ResolutionListener, or this cast throws
	 * ClassCastException.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		((ResolutionListener) this.getActivity()).onDialogDismissed(dialog);
	}
}
