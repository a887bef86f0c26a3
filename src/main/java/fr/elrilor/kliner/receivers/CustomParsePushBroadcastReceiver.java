/*
 * Intercepts Parse push broadcasts and reshapes them before the base receiver's default handling
 * runs. For a received push that carries an "operation", the JSON in the "com.parse.Data" extra
 * gets a default title and a composed alert. The received JSON is also stored in AppPreferences,
 * and the lock flags are updated for SOS operations. The iconType field is set while the alert is
 * composed and is read later by getSmallIconId, so the data must be prepared before the base
 * receiver builds its notification. When the app is in the foreground, receive and open broadcasts
 * that carry an operation skip the notification: they go straight to onPushOpen, which starts
 * MainActivity, and then the default notification sound plays.
 */
package fr.elrilor.kliner.receivers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.main.MainActivity;
import fr.elrilor.kliner.prefs.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class CustomParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * Chooses the small notification icon in getSmallIconId. It is set from the payload's icon
     * value (default "clean") only when an alert is composed for a push with an operation;
     * otherwise it keeps its current value.
     */
    String iconType = "clean";

    /**
     * This wraps the extracted data from the push notification json.
     *
     * @param context from the onreceive method
     * @param intent  from the onreceive method
     * @return notification data
     */
    private String prepareNotificationData(Context context, Intent intent) {
        // Returns the JSON string as it arrived, without the added title or alert, or null when
        // the extra is absent; the amended copy goes only into the intent. Malformed JSON only
        // logs a stack trace.
        String jsonData = intent.getStringExtra("com.parse.Data");
        if (jsonData != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // Rewrites the extra only when one of the two keys is missing. A payload that has
                // both is left as is, and iconType is not updated for it.
                if (!jsonObject.has("alert") || !jsonObject.has("title")) {
                    if (!jsonObject.has("title"))
                        jsonObject.put("title", "Kliner");
                    if (!jsonObject.has("alert"))
                        buildAlertMessage(jsonObject);
                    intent.putExtra("com.parse.Data", jsonObject.toString());
                }
                Log.e("ParseNotification", "Push received: " + jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonData;
    }

    //Grab operation sent by the notification
    private String getOperation(Intent intent) {
        String jsonData = intent.getStringExtra("com.parse.Data");
        if (jsonData != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // optString with a null fallback gives null when the key is absent, so callers
                // treat null as "no operation". A parse error also ends in null.
                return jsonObject.optString("operation", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //Play simple ringtone
    private void playDefaultRingtone() {
        try {
            // Any exception while looking up or playing the sound is caught and only logged, so
            // the caller carries on.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(Application.getInstance().getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Check the operation and update the stored lock flags
    private void handleOperation(final String operation, int missionId) {
        // Only SosAccepted and SosNoArtisan release the SOS dialog lock. Only SosFinish locks the
        // view on rating for the given mission id, which is -1 when the payload has none. Every
        // other operation leaves the flags unchanged, and the operation must be non-null.
        switch (operation) {
            case "SosStart":
                break;
            case "SosAccepted":
                AppPreferences.setLockViewToSosDialog(false);
                break;
            case "SosCancel":
                break;
            case "SosFinish":
                AppPreferences.setLockViewToRate(true);
                AppPreferences.setLockedMissionId(missionId);
                break;
            case "SosNoArtisan":
                AppPreferences.setLockViewToSosDialog(false);
                break;
        }
    }

    //sets the message for the notification
    private void buildAlertMessage(JSONObject jsonObject) throws JSONException {
        //Check operation
        String operation = jsonObject.optString("operation", null);
        // With no operation, and for any operation not listed below, the alert falls back to a
        // fixed text.
        if (operation != null) {
            //if it exists, take the icon type from the payload
            iconType = jsonObject.optString("icon", "clean");
            //Set notification message
            switch (operation) {
                // Alert parts come from payload keys via optString, which gives an empty string
                // for a missing key. For example, SosAccepted with artisan_name "X", msg "arrives
                // in" and eta "10 min" gives "X arrives in 10 min".
                case "SosStart":
                    jsonObject.put("alert", jsonObject.optString("artisan_name") + " " + jsonObject.optString("msg"));
                    break;
                case "SosAccepted":
                    jsonObject.put("alert", jsonObject.optString("artisan_name") + " " + jsonObject.optString("msg") + " " + jsonObject.optString("eta"));
                    break;
                case "SosCancel":
                    // No space is put between msg1 and artisan_name, so msg1 must carry its own
                    // trailing space: msg1 "Cancelled by ", artisan_name "X" and msg2 "today" give
                    // "Cancelled by X today".
                    jsonObject.put("alert", jsonObject.optString("msg1") + jsonObject.optString("artisan_name") + " " + jsonObject.optString("msg2"));
                    break;
                case "SosFinish":
                    jsonObject.put("alert", jsonObject.optString("artisan_name") + " " + jsonObject.optString("msg"));
                    break;
                case "SosNoArtisan":
                    jsonObject.put("alert", jsonObject.optString("msg"));
                    break;
                case "CleanValidated":
                    jsonObject.put("alert", jsonObject.optString("artisan_name") + " " + jsonObject.optString("msg1") + " " + jsonObject.optString("clean_date") + " " + jsonObject.optString("clean_eta") + " " + jsonObject.optString("msg2"));
                    break;
                case "CleanStart":
                    jsonObject.put("alert", jsonObject.optString("artisan_name") + " " + jsonObject.optString("msg") + " " + jsonObject.optString("clean_mission"));
                    break;
                case "CleanFinish":
                    jsonObject.put("alert", jsonObject.optString("artisan_name") + " " + jsonObject.optString("msg"));
                    break;
                case "CleanCancel":
                    jsonObject.put("alert", jsonObject.optString("msg1") + jsonObject.optString("artisan_name") + " " + jsonObject.optString("msg2"));
                    break;
                case "CleanNoArtisan":
                    jsonObject.put("alert", jsonObject.optString("msg"));
                    break;
                case "CleanReminder":
                    jsonObject.put("alert", jsonObject.optString("msg1") + " " + jsonObject.optString("artisan_name") + " " + jsonObject.optString("msg2") + " " + jsonObject.optString("clean_eta") + " " + jsonObject.optString("msg3") + " " + jsonObject.optString("clean_mission"));
                    break;
                default:
                    jsonObject.put("alert", "Notification received.");
                    break;
            }
        } else {
            jsonObject.put("alert", "Notification received.");
        }
    }

    //Check if the app is in background
    @SuppressWarnings("deprecation")
    private boolean isAppInBackground(final Context context) {
        // Starts as background and turns false only when a foreground process or the top task
        // belongs to this package.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above API 20, scans the running processes for a foreground one whose package list holds
        // this app's package name.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (int i = 0; i < processInfo.pkgList.length; i++) {
                        if (processInfo.pkgList[i].equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // On API 20 and below, checks only the package of the top activity in the most recent
            // task.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    private int getMissionId(Intent intent) {
        String jsonData = intent.getStringExtra("com.parse.Data");
        if (jsonData != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // Gives -1 both when mission_id is missing and when the JSON cannot be parsed.
                return jsonObject.optInt("mission_id", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    protected int getSmallIconId(Context context, Intent intent) {
        //Override the small icon for the notification
        switch (iconType) {
            // Reads iconType as left by the last composed alert. "sos" and "clean" map to app
            // drawables, and any other value uses the base receiver's icon.
            case "sos":
                return R.drawable.sos_icon;
            case "clean":
                return R.drawable.clean_icon;
            default:
                return super.getSmallIconId(context, intent);
        }
    }


    /**
     * Upon opening a notification. Start the main activity
     */
    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // The custom path needs both an application context and an operation; otherwise the base
        // receiver opens the push its own way.
        String operation = getOperation(intent);
        if (Application.getInstance().getContext() != null && operation != null) {
            ParseAnalytics.trackAppOpenedInBackground(intent);
            // MainActivity is started only when push data was stored earlier, which onReceive does
            // for each received push that has an operation.
            if (AppPreferences.getPushExtras() != null) {
                Intent i;
                switch (operation) {
                    case "SosAccepted":
                        i = new Intent(context, MainActivity.class);
                        break;
                    case "SosNoArtisan":
                        i = new Intent(context, MainActivity.class);
                        break;
                    default:
                        i = new Intent(context, MainActivity.class);
                        break;
                }
                // Passes every push extra on so that MainActivity can read the payload. NEW_TASK
                // is needed to start an activity from a receiver context, and CLEAR_TOP with
                // SINGLE_TOP delivers the intent to an existing MainActivity instead of stacking a
                // new one.
                i.putExtras(intent.getExtras());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(i);
            }
        } else {
            super.onPushOpen(context, intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ParseNotification", "Received intent: " + intent.toString());
        String action = intent.getAction();
        // Read from the payload as received, before prepareNotificationData rewrites the extra.
        String operation = getOperation(intent);
        //Handle operations, turn on locks, etc
        switch (action) {
            case ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE: {
                // Order matters here: the data is prepared and iconType is set before the base
                // receiver may build a notification below.
                if (operation != null) {
                    AppPreferences.setPushExtras(prepareNotificationData(context, intent));
                    handleOperation(operation, getMissionId(intent));
                }
                //Catch push notification, if the app is in foreground make it our way
                if (!(isAppInBackground(context)) && operation != null) {
                    //starts onPushOpen
                    onPushOpen(context, intent);
                    playDefaultRingtone();
                } else {
                    // In the background, or for a push without an operation, the base receiver
                    // handles the intent with the amended title and alert.
                    super.onReceive(context, intent);
                }
                break;
            }
            case ParsePushBroadcastReceiver.ACTION_PUSH_OPEN: {
                //let the default handling open the notification if the app is in the background
                if (isAppInBackground(context)) {
                    super.onReceive(context, intent);
                } else {
                    //app is in foreground, open it our way
                    if (operation != null) {
                        // A foreground open without an operation is dropped, so neither the base
                        // handling nor onPushOpen runs.
                        onPushOpen(context, intent);
                        playDefaultRingtone();
                    }
                }
                break;
            }
            // Dismissed notifications are left to the base receiver, and any other action is
            // ignored.
            case ParsePushBroadcastReceiver.ACTION_PUSH_DELETE:
                super.onReceive(context, intent);
                break;
            default:
                break;
        }

    }
}
