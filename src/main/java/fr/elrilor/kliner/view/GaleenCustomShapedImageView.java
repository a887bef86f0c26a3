package fr.elrilor.kliner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Avatar image view of the drawer, settings and mission screens. Callers use it as a plain
 * ImageView: Picasso loads into it and the shown drawable is read back for the upload.
 */
public class GaleenCustomShapedImageView extends ImageView {

    public GaleenCustomShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
