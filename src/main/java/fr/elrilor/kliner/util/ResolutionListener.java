/*
 * Callbacks that GoogleApiConnector and ErrorDialogFragment forward for connection, suspension and
 * dismissed error dialogs.
 */
package fr.elrilor.kliner.util;

import android.content.DialogInterface;
import android.os.Bundle;

public interface ResolutionListener {
	public void	onConnected(Bundle connectionHint);
	public void	onConnectionError(int errorCode);
	public void	onDialogDismissed(DialogInterface dialog);
}
