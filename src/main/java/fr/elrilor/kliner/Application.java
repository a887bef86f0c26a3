/*
 * Keeps one process-wide holder of the signed-in session: the user, token, context, cards,
 * addresses and in-progress and completed missions. setMainRes copies each part of a MainRes
 * response into the matching field, and getMainAddress and getMainCard scan those lists for the
 * entry flagged as main. onCreate publishes the instance for getInstance, sets the default HTTPS
 * hostname verifier and starts Parse.
 */
package fr.elrilor.kliner;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;

import fr.elrilor.kliner.api.ApiHostnameVerifier;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.model.MainRes;
import fr.elrilor.kliner.model.Mission;
import fr.elrilor.kliner.model.User;

import java.io.Serializable;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class Application extends android.app.Application implements Serializable {
    /**
     * Assigned only in onCreate, so getInstance returns null before the platform has created the
     * application.
     */
    private static Application instance;

    MainRes mainRes;
    User user = null;
    String token = null;
    Context context = null;

    /**
     * The four lists start empty, so the main-entry lookups return null rather than failing before
     * setMainRes runs; the setters replace them by reference.
     */
    ArrayList<Card> cards = new ArrayList<>();
    ArrayList<Address> addresses = new ArrayList<>();
    ArrayList<Mission> missionInProgress = new ArrayList<>();
    ArrayList<Mission> missionCompleted = new ArrayList<>();

    public static Application getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMainRes(MainRes mainRes) {
        this.mainRes = mainRes;
        // Calls a method on mainRes first, so a null argument throws NullPointerException after
        // mainRes has been set to null but before the other fields change.
        setUser(mainRes.getUser());
        setCards(mainRes.getCredit_cards());
        setMissionInProgress(mainRes.getMissionInProgress());
        setMissionCompleted(mainRes.getMissionCompleted());
        setAddresses(mainRes.getAddresses());
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMissionCompleted(ArrayList<Mission> missionCompleted) {
        this.missionCompleted = missionCompleted;
    }

    public void setMissionInProgress(ArrayList<Mission> missionInProgress) {
        this.missionInProgress = missionInProgress;
    }

    public void setCards(ArrayList<Card> cards) {
        this.cards = cards;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public User getCurrentUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<Mission> getMissionCompleted() {
        return missionCompleted;
    }

    public ArrayList<Mission> getMissionInProgress() {
        return missionInProgress;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public Address getMainAddress() {
        // Returns the first flagged address in list order, or null when none is flagged or the
        // list is empty.
        for (Address address : addresses) if (address.getMain()) return address;
        return null;
    }

    public Card getMainCard() {
        // Same first-match rule as getMainAddress.
        for (Card card : cards) if (card.isMain()) return card;
        return null;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of startup so getInstance already works while the later calls run.
        instance = this;

        HttpsURLConnection.setDefaultHostnameVerifier(new ApiHostnameVerifier());

        Parse.initialize(this);
        // Starts an asynchronous save and returns at once; nothing here checks whether the save
        // succeeded.
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
