/*
 * Host callbacks that ProgressDialogFragment calls to leave the dialog, either following missions
 * or going back.
 */
package fr.elrilor.kliner.activities.main;

public interface ProgressDialogListener {
    void onFollowClicked();
    void onBackClicked();
}
