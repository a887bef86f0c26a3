/*
 * Receives one API call's lifecycle: start, success, error or no network.
 */
package fr.elrilor.kliner.api;

public interface ApiCallback {
    void onStart();
    void onSuccess(Response response);
    void onError(String message, Response response);

    void onNoConnection();

}
