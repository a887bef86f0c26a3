/*
 * Receives the map snapshot requested by the progress dialog methods and passes the bitmap to
 * BitmapProcessor, whose completion callback shows the dialog.
 */
package fr.elrilor.kliner.activities.main;

import android.graphics.Bitmap;

import com.bitmap.effects.BitmapProcessor;

 class SnapshotListener implements com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback {

    MainPresenter owner;

    SnapshotListener(MainPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onSnapshotReady(Bitmap b) {
        BitmapProcessor.getInstance().process(b, owner.activity,
                new SnapshotDialogCallback(this));
    }
}
