/*
 * Shows one drawable when checked and another when unchecked, acting as a two-state image switch.
 * XML attributes can supply both drawables and the starting state, and built-in drawables fill in
 * any image that is missing. A click flips the state, swaps the image, and then reports the new
 * state to the OnToggleListener if one is set.
 */
package fr.elrilor.kliner.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import fr.elrilor.kliner.R;

public class GaleenSwitchView extends ImageView {

    private Drawable imgOff;

    private Drawable imgOn;

    boolean checked = false;

    OnToggleListener toggleListener = null;

    public GaleenSwitchView(Context context) {
        super(context);
        initialize(context, null);
    }

    public GaleenSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public GaleenSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GaleenSwitchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Views created from code have no attribute set, so they start unchecked with the default
        // images.
        if (attrs != null) {
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GaleenSwitchView, 0, 0);
            try {
                //fetch from tag
                imgOn = styledAttributes.getDrawable(R.styleable.GaleenSwitchView_imageOn);
                imgOff = styledAttributes.getDrawable(R.styleable.GaleenSwitchView_imageOff);
                checked = styledAttributes.getBoolean(R.styleable.GaleenSwitchView_isChecked, false);
            } finally {
                // Recycled in finally so that the TypedArray is returned even if a read throws.
                styledAttributes.recycle();
            }
        }
        //if something went wrong set a default image
        if (imgOff == null) {
            imgOff = ContextCompat.getDrawable(context, R.drawable.btn_switch_left);
        }
        if (imgOn == null) {
            imgOn = ContextCompat.getDrawable(context, R.drawable.btn_switch_right_red_ball);
        }
        // Shows the image for the initial state before any click happens.
        updateImage();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the image update and the listener call, so the listener
                // receives the new value.
                checked = !checked;
                updateImage();
                if (toggleListener != null) {
                    toggleListener.onClick(v, checked);
                }
            }
        });
    }

    /**
     * Changes the state from code and refreshes the image; unlike a click, it does not notify the
     * listener.
     */
    public void updateChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    public boolean isChecked() {
        return checked;
    }

    public void updateImage() {
        if (checked) {
            setImageDrawable(imgOn);
        } else {
            setImageDrawable(imgOff);
        }
    }

    public Drawable getImgOff() {
        return this.imgOff;
    }

    public Drawable getImgOn() {
        return this.imgOn;
    }

    public OnToggleListener getToggleListener() {
        return toggleListener;
    }

    public void setChecked(boolean checked) {
        // Stores the state only, and the image stays as it was until updateImage runs.
        this.checked = checked;
    }

    public void setImgOff(Drawable imgOff) {
        // Replacing a drawable does not refresh the image on screen, so call updateImage
        // afterwards.
        this.imgOff = imgOff;
    }

    public void setImgOn(Drawable imgOn) {
        this.imgOn = imgOn;
    }

    public void setToggleListener(OnToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }
}
