/*
 * Builds one Request per server operation and passes it to ApiTask, which runs it and reports
 * through the given ApiCallback. Each operation first checks connectivity: with no active
 * connected network it calls onNoConnection when a callback is given and returns false. A true
 * return only means a connection existed, not that the call succeeded; the outcome arrives through
 * the callback. Bodies are built with JsonCodec, with the Gson from createGson, or by hand for
 * small fixed shapes. The first Request argument is an integer method code: getMission and
 * getMissions use 2; updateUser, updateCard and updateAddress use 1; the delete calls use 4; the
 * photo upload uses 5; the rest use 3.
 */
package fr.elrilor.kliner.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.elrilor.kliner.activities.main.MainActivity;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.model.Recurrence;
import fr.elrilor.kliner.model.RegisterUser;
import fr.elrilor.kliner.model.SmallAddress;
import fr.elrilor.kliner.model.SmallUser;
import fr.elrilor.kliner.util.UiHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApiRequests {

    public static Gson createGson(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        return gsonBuilder.create();
    }

    /**
     * Takes the same inputs as getCleanEstimate plus the card id, which is sent only here.
     */
    public static boolean createCleanMission(int addressId, double cleaningHours, double ironingHours, Date timeStart, ArrayList<Recurrence> recurrences,int cardId, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "createCleanMission...");
        if(isNetworkAvailable(context)){
            Request request = null;
            try{
                // JsonCodec may throw IOException while building the body; the exception is only
                // printed here and is not passed to the callback.
                request = new Request(3, "missions/clean", JsonCodec.toRecurrentMissionJson(addressId, cleaningHours, ironingHours, timeStart, recurrences, cardId), null, null);
            } catch (IOException e){
                e.printStackTrace();
            }
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean getCleanEstimate(int addressId, double cleaningHours, double ironingHours, Date timeStart, ArrayList<Recurrence> recurrences, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "getCleanEstimate...");
        if(isNetworkAvailable(context)){
            Request request = null;
            try{
                // Sends the same mission inputs as createCleanMission, minus the card id, to the
                // estimate path; the reply reaches callback.onSuccess.
                request = new Request(3,"missions/clean/estimate", JsonCodec.toInterventionJson(addressId, cleaningHours, ironingHours, timeStart, recurrences), null, null);
            } catch (IOException e){
                e.printStackTrace();
            }
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean rateMission(int id, int rate, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "rateMission..."+id+" rate : "+rate);
        if(isNetworkAvailable(context)){
            // Both numbers go in the path and the body is empty: id 7 with rate 5 gives
            // missions/7/rate/5.
            Request request = new Request(3, "missions/"+id+"/rate/"+rate, "", null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean getMissions(int page, int limit, String status, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "getMissions...");
        if(isNetworkAvailable(context)){
            // page, limit and status are sent twice, in this query map and in the hand-built JSON
            // body below. Page 2, limit 10, status done gives the map {page=2, limit=10,
            // status=done} and the body {"page":2,"limit":10,"status":"done"}.
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(page));
            params.put("limit", String.valueOf(limit));
            params.put("status", status);

            Request request = new Request(2, "client/missions", "{\"page\":"+page+",\"limit\":"+limit+",\"status\":\""+status+"\"}", null, params);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean getMission(int id, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "getMission..."+id);
        if(isNetworkAvailable(context)){
            // The id goes in the path, so id 12 gives client/missions/12; there is no body and no
            // query map.
            Request request = new Request(2, "client/missions/"+id, "", null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean createSosMission(int addressId, Date timeStart, int cardId, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "createSosMission...");
        if(isNetworkAvailable(context)){
            Request request = null;
            try{
                // toPaymentDateJson puts the address id, start time and card id into one body.
                request = new Request(3, "missions/sos", JsonCodec.toPaymentDateJson(addressId, timeStart,cardId), null, null);
            } catch (IOException e){
                e.printStackTrace();
            }
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean getSosEstimate(int id, Date timeStart, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "getSosEstimate...");
        if(isNetworkAvailable(context)){
            Request request = null;
            try{
                // id and the start time are encoded by toAddressDateJson; unlike createSosMission,
                // no card id is sent.
                request = new Request(3, "missions/sos/estimate", JsonCodec.toAddressDateJson(id, timeStart), null, null);
            } catch (IOException e){
                e.printStackTrace();
            }
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    /**
     * True only when an active network exists and reports itself connected. getActiveNetworkInfo
     * returns null when there is no default network, for example with every network off, and that
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Same check as isNetworkAvailable, but it also shows the no-network snackbar on rootView when
     * the check fails.
     */
    public static boolean isNetworkAvailableOrShowError(Context context, View rootView) {
        ConnectivityManager connectivityManager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if(!isConnected){
            UiHelper.showNoNetworkSnackbar(rootView);
        }
        return isConnected;
    }

    public static boolean uploadUserPhoto(Context context, ApiCallback callback, File file){
        Log.e("PostOperationToServer ", "uploadUserPhoto...");
        if(isNetworkAvailable(context)){
            // Uses the file form of Request, with an empty path and body and method code 5. The
            // progress dialog is always requested here, whatever the other calls do.
            Request request = new Request(5, "", "", file);
            new ApiTask(context, callback, true).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean createAddress(final MainActivity act, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "createAddress...");
        if(isNetworkAvailable(act)){
            // Builds a new Address from the activity's selectedAddress, then fills in the main
            // flag, name and type from the form before serializing.
            Address newAddr = new Address(act.selectedAddress);
            newAddr.setMain(act.addressSwitch.isChecked());
            // getAddressTypeValues must return at least two entries: index 0 becomes the name and
            // index 1 the type.
            String[] temp = act.addressManager.getAddressTypeValues();
            newAddr.setName(temp[0]);
            newAddr.setType(temp[1]);

            Gson gson = createGson();
            String json = gson.toJson(newAddr);
            Request request = new Request(3, "client/addresses/saved", json, null, null);
            new ApiTask(act, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean updateCard(Card card, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "updateCard...");
        if(isNetworkAvailable(context)){
            Request request = null;
            try{
                String json = JsonCodec.toCardJson(card);
                request = new Request(1, "client/creditcards/"+card.getId(), json, null, null);
                // The task is started inside the try, so it only runs when toCardJson succeeded.
                // The path carries the card id, so card 4 gives client/creditcards/4.
                new ApiTask(context, callback, showProgress).execute(request);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean register(RegisterUser user,Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "register...");
        if(isNetworkAvailable(context)){
            // RegisterUser goes through createGson, so only its @Expose fields end up in the body.
            Gson gson = createGson();
            String json = gson.toJson(user);
            Request request = new Request(3, "client", json, null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean checkAddress(SmallAddress smallAddress, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "checkAddress...");
        if(isNetworkAvailable(context)){
            Gson gson = createGson();
            String json = gson.toJson(smallAddress);
            Request request = new Request(3, "client/addresses/check", json, null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean updateUser(SmallUser user, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "updateUser...");
        if(isNetworkAvailable(context)){
            Gson gson = createGson();
            String json = gson.toJson(user);
            // Same client path as register, but with method code 1 and a SmallUser body.
            Request request = new Request(1, "client", json, null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean forgotPassword(String email, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "forgotPass...");
        if(isNetworkAvailable(context)){
            // quote() escapes the value so it stays a single JSON string
            String json = "{\"email\":"+JSONObject.quote(email)+"}";
            Request request = new Request(3, "client/reset_password", json, null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean updatePassword(String oldPass, String newPass, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "updatePass...");
        if(isNetworkAvailable(context)){
            // JSONObject.quote escapes both passwords, so a quote or backslash inside one stays
            // part of a single JSON string.
            String json = "{\"current_password\":"+JSONObject.quote(oldPass)+",\"new_password\":"+JSONObject.quote(newPass)+"}";
            Request request = new Request(3, "client/change_password", json, null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean cancelMission(int id, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "cancelMission..."+id);
        if(isNetworkAvailable(context)){
            // The body is empty and only the id in the path identifies the mission, so id 3 gives
            // missions/3/cancel.
            Request request = new Request(3, "missions/"+id+"/cancel", "", null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean updateAddress(MainActivity act, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "updateAddress...");
        if(isNetworkAvailable(act)){
            // Edits the address object held by addressManager in place. The local object shows the
            // new values before the server answers, and nothing here reverts them if the request
            // fails.
            Address oldAddr = act.addressManager.getSelectedAddress();
            if(oldAddr != null){
                oldAddr.updateAddress(act.selectedAddress);
                oldAddr.setMain(act.addressSwitch.isChecked());
                String[] temp = act.addressManager.getAddressTypeValues();
                // Only the type is taken from getAddressTypeValues; the stored name is kept.
                oldAddr.setType(temp[1]);

                Gson gson = createGson();
                String json = gson.toJson(oldAddr);
                // The path carries the existing address id, so id 8 gives
                // client/addresses/saved/8.
                Request request = new Request(1, "client/addresses/saved/"+oldAddr.getId(), json, null, null);
                new ApiTask(act, callback, showProgress).execute(request);
            } else {
                // With no selected address nothing is sent and false is returned without any
                // callback, unlike the no-network false.
                Log.e("PostOperationToServer ", "updateAddress... no address object");
                return false;
            }
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean createCard(Card card, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "createCard...");
        if(isNetworkAvailable(context)){
            // Creation serializes the Card with createGson (@Expose fields only), while updateCard
            // builds its body with JsonCodec.toCardJson.
            Gson gson = createGson();
            String json = gson.toJson(card);
            Request request = new Request(3, "client/creditcards", json, null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean sosMissionTimerEnded(int id, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "sosMissionTimerEnded..."+id);
        if(isNetworkAvailable(context)){
            // The body is empty, so id 5 gives missions/5/timer/end.
            Request request = new Request(3, "missions/"+id+"/timer/end", "", null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean deleteCard(Card card, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "deleteCard...");
        if(isNetworkAvailable(context)){
            // Only the card id is used, in the path; the rest of the Card is not sent.
            Request request = new Request(4, "client/creditcards/"+card.getId(), "", null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }

    public static boolean deleteAddress(int addressId, Context context, ApiCallback callback, boolean showProgress){
        Log.e("PostOperationToServer ", "deleteAddress...");
        if(isNetworkAvailable(context)){
            Request request = new Request(4, "client/addresses/saved/"+addressId, "", null, null);
            new ApiTask(context, callback, showProgress).execute(request);
            return true;
        } else{
            if(callback != null) callback.onNoConnection();
            return false;
        }
    }
}
