/*
 * Keeps app state as key/value pairs in one private SharedPreferences file. Setters get an editor
 * through getEditor, write or remove a key and commit synchronously. Getters read through
 * getPreferences with a fixed default. Every call passes Application.getInstance() as the context,
 * so both paths open the same named file and a getter sees what a setter committed. Each setter
 * and its getter must use the identical key string, including the keys that begin with "get".
 */
package fr.elrilor.kliner.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import fr.elrilor.kliner.Application;

public class AppPreferences {
     /**
      * Every setter overwrites this with a fresh editor, and no method reads an earlier value from
      * it.
      */
     static SharedPreferences.Editor editor;
    static SharedPreferences prefs;

    /**
     * Stores the opened preferences in the static prefs field as a side effect, then returns a new
     * editor on them.
     */
    static public SharedPreferences.Editor getEditor(Context context) {
        prefs =context.getSharedPreferences("fr.elrilor.kliner",
                Context.MODE_PRIVATE);
        return prefs.edit();
    }

    public static void clearCredentials()
    {
        // Both keys are removed in a single commit, so once it returns neither "user" nor "pass"
        // is present.
        editor =getEditor(Application.getInstance());

        editor.remove("user");
        editor.remove("pass");

        editor.commit();
    }
    public static void setLockedMissionId(int id)
    {
        editor =getEditor(Application.getInstance());

        // The key is "getLockedMissionId", the same string that getLockedMissionId reads, so
        // renaming only one side loses the stored id.
        editor.putInt("getLockedMissionId", id);
        editor.commit();
    }
    public static void setPass(String value)
    {
        editor =getEditor(Application.getInstance());

        editor.putString("pass", value);
        editor.commit();
    }

    public static void saveCredentials(String email,String pass)
    {
        editor =getEditor(Application.getInstance());

        editor.putString("user", email);
        editor.putString("pass", pass);
        editor.commit();
    }

    public static void setTos(boolean value) {
        editor =getEditor(Application.getInstance());

        editor.putBoolean("tos", value);
        editor.commit();

    }
    public static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences("fr.elrilor.kliner",
                Context.MODE_PRIVATE);
    }

    public static void setPushExtras(String value)
    {
        editor =getEditor(Application.getInstance());

        editor.putString("PushExtras", value);
        editor.commit();
    }

    public static void setShouldRefresh(boolean value)
    {
        editor =getEditor(Application.getInstance());

        editor.putBoolean("shouldRefresh", value);
        editor.commit();
    }



    public static boolean isTos() {
        SharedPreferences prefs =getPreferences(Application.getInstance());
        boolean seen = prefs.getBoolean("tos", false);
        return  seen;
    }

    public static String getPass()
        {
            SharedPreferences prefs =getPreferences(Application.getInstance());
            // Returns null when no password has been saved, or after clearCredentials.
            return prefs.getString("pass", null);
        }




    public static void setLockViewToSosDialog(boolean lockViewToSosDialog) {
        editor =getEditor(Application.getInstance());

        editor.putBoolean("LockViewToSosDialog", lockViewToSosDialog);
        editor.commit();
    }

    public static void setLockViewToRate(boolean lockViewToRate)
    {
        editor =getEditor(Application.getInstance());

        // Written under "getLockViewToRate", the same key that isLockViewToRate reads.
        editor.putBoolean("getLockViewToRate", lockViewToRate);
        editor.commit();
    }

    public static boolean isLockViewToSosDialog() {
        SharedPreferences prefs =getPreferences(Application.getInstance());
        return prefs.getBoolean("LockViewToSosDialog", false);
    }

    public static boolean isLockViewToRate() {
        SharedPreferences prefs =getPreferences(Application.getInstance());
        return prefs.getBoolean("getLockViewToRate", false);
    }

    public static int getLockedMissionId() {
        SharedPreferences prefs =getPreferences(Application.getInstance());
        // Returns -1 when no id has been stored.
        return prefs.getInt("getLockedMissionId", -1);
    }
    public static String getPushExtras()
    {
        SharedPreferences prefs =getPreferences(Application.getInstance());
        // Returns null when nothing was stored, or after clearPushExtras removed the key.
        return prefs.getString("PushExtras", null);
    }
    public static void clearPushExtras()
    {
        editor =getEditor(Application.getInstance());

        editor.remove("PushExtras");
        editor.commit();
    }

}
