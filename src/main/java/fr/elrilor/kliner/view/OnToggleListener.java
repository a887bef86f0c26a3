/*
 * Callback that receives the switch view and its new checked state after each click.
 */
package fr.elrilor.kliner.view;

import android.view.View;

public interface OnToggleListener {
    void onClick(View v, boolean isChecked);
}
