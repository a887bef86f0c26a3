/*
 * Turns an SOS estimate reply into a price. After the default success handling it parses the price
 * with JsonCodec and passes it to the order controller through the controller's activity.
 */
package fr.elrilor.kliner.activities.main;

import android.app.Activity;

import fr.elrilor.kliner.api.DefaultCallback;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.json.JsonCodec;

import java.io.IOException;

/**
 * Receives SOS estimate replies and passes the price on exactly as PriceCallback does.
 */
class SosEstimateCallback extends DefaultCallback {
    /**
     * Read as controller.activity.orderController, so that chain must be set before a reply
     * arrives.
     */
    final MapController controller;

    public SosEstimateCallback(MapController controller, Activity activity) {
        super(activity);
        this.controller = controller;
    }

    @Override
    public void onSuccess(Response response) {
        // The default success handling runs before the price is parsed.
        super.onSuccess(response);


        // When parsing fails, -1 is what reaches updatePrice.
        double price = -1;
        try {
            price = JsonCodec.parsePrice(response);
        } catch (IOException e) {
            // The parse error is only printed, and the update below still runs.
            e.printStackTrace();
        }
        controller.activity.orderController.updatePrice(price);
    }

    /**
     * Nothing beyond the default handling, so the shown price is left as it was.
     */
    @Override
    public void onError(String message, Response response) {
        super.onError(message, response);
    }
}
