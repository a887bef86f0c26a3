/*
 * Runs once the map snapshot is processed and shows the presenter's progress dialog fragment
 * inside the dialog frame, off the back stack.
 */
package fr.elrilor.kliner.activities.main;

import com.bitmap.effects.ProcessCallback;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.util.ViewHelper;

class SnapshotDialogCallback implements ProcessCallback {

    SnapshotListener owner;

    SnapshotDialogCallback(SnapshotListener owner) {
        this.owner = owner;
    }

    @Override
    public void onProcessed() {
        // Only pendingDialogType 1 picks the clean tag; 0 and 2 pick the SOS tag.
        final String tag = owner.owner.pendingDialogType != 1 ? "SOSProgressDialogFragment" : "CleanProgressDialogFragment";
        ViewHelper
                .createDisplayer(
                        owner.owner.activity)
                .setContainerId(R.id.dialogFrame)
                .setAddToBackStack(false)
                .show(owner.owner.progressDialog, tag);
        // Cleared once the dialog is shown.
        owner.owner.pendingDialogType = 0;
    }
}
