/*
 * Static view helpers: creating a FragmentDisplayer for an activity, hiding the soft keyboard,
 * opening the dialer, and adding a black ripple through MaterialRippleLayout.
 */
package fr.elrilor.kliner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.balysv.materialripple.MaterialRippleLayout;

public class ViewHelper
{

    public static FragmentDisplayer createDisplayer(FragmentActivity support)
    {
        return new FragmentDisplayer(support);
    }

    /**
     * Hide keyboard
     */
    public static void hideKeyboard(Activity activity, View currentView) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that currentView is attached to, so any view in that
        // window works.
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    /**
     * Open the dialer with the given phone number
     */
    public static void dialNumber(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        String uri = "tel:" + phone;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        activity.startActivity(intent);
    }

    public static void addRipple(View v)
    {
        // Wraps the view in a MaterialRippleLayout that draws a black ripple at 0.2 alpha,
        // duration 250, over the view's content.
        MaterialRippleLayout.on(v)
                .rippleColor(Color.BLACK)
                .rippleAlpha(0.2f)
                .rippleDuration(250)
                .rippleOverlay(true)
                .rippleHover(true)
                .create();
    }
    /**
     * Same ripple as addRipple, with rounded corners of radius 10.
     */
    public static void addRippleWithRadius(View v)
    {
        MaterialRippleLayout.on(v)
                .rippleColor(Color.BLACK)
                .rippleAlpha(0.2f)
                .rippleDuration(250)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleRoundedCorners(10)
                .create();
    }

}
