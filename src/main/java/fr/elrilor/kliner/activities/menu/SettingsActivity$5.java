package fr.elrilor.kliner.activities.menu;

import android.content.Context;
import android.widget.Toast;

import com.squareup.picasso.Callback;

import fr.elrilor.kliner.R;

/**
 * Avatar load callback: onSuccess() does nothing, and onError() shows an image-not-loaded toast.
 */
final class SettingsActivity$5
    implements Callback
{

    public void onSuccess()
    {
    }

    public void onError()
    {
        Toast.makeText(context, context.getString(R.string.server_error_image_not_loaded), 0).show();
    }

    SettingsActivity$5(Context context1)
    {
        context = context1;
    }

    final Context context;
}
