/*
 * Handles the reply to an address lookup for RegisterCardFragment: the base DefaultCallback runs
 * first, then the reply is parsed into an Address. A covered address stores its id in the
 * fragment's smallAddress and shows a check icon; anything else, including a parse failure or an
 * error reply, shows the not-in-the-area toast.
 */
package fr.elrilor.kliner.activities.login;

import android.app.Activity;
import android.widget.Toast;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.json.JsonCodec;
import fr.elrilor.kliner.model.Address;

import java.io.IOException;

/**
 * Checks a looked-up address against the covered area and updates RegisterCardFragment with the result.
 */
class AddressLookupCallback extends DefaultCallback {
    private final RegisterCardFragment owner;

    public AddressLookupCallback(RegisterCardFragment owner, Activity activity) {
        super(activity);
        this.owner =  owner;
    }

    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);
        // Starts null so that an IOException while parsing falls through to the not-covered branch
        // instead of escaping.
        Address address = null;
        try {
            address = JsonCodec.parseAddress(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (address != null && address.getIn_covered_area()) {
            owner.smallAddress.id = address.getId();
            owner.binding.searchIcon.setImageResource(R.drawable.orange_check);
        } else {
            Toast toast = Toast.makeText(owner.getActivity(), R.string.not_in_the_area_when_registering, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onError(String errorMess, Response response) {
        super.onError(errorMess, response);
        Toast toast = Toast.makeText(owner.getActivity(), R.string.not_in_the_area_when_registering, Toast.LENGTH_SHORT);
        toast.show();
    }
}
