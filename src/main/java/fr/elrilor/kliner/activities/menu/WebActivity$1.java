package fr.elrilor.kliner.activities.menu;

import android.view.View;

class WebActivity$1 implements android.view.View.OnClickListener {
    final WebActivity activity;

    WebActivity$1(WebActivity webActivity) {
        this.activity = webActivity;
    }

    /**
     * The close icon acts like back, so it steps back through page history first.
     */
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
