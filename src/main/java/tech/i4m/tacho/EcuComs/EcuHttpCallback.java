/*
 * Receives the outcome of one request: the response body, or a failure.
 */
package tech.i4m.tacho.EcuComs;

public interface EcuHttpCallback {

    void onSuccess(String responseString);

    void onFailure();
}
