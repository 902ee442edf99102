/*
 * Drives communication with the ECU. Once started, it polls for fresh data every 500 ms on the
 * supplied scheduler, and one-off commands travel the same path. Each request goes through
 * EcuHttpClient. The reply is parsed by EcuDataFactory, and the parsed data plus a connected flag
 * are posted to the LiveData objects passed in. A failed request or an unparseable reply posts
 * null data and false. Commands issued while stopped are dropped, so start must be called before
 * any command.
 */
package tech.i4m.tacho.EcuComs;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class EcuComsController {

    private final MutableLiveData<EcuData> ecuDataMutableLiveData;
    private final MutableLiveData<Boolean> isEcuConnectedMutableLiveData;
    private final Runnable sendRefreshDataRequestRunnable = this::refreshData;
    private final ScheduledExecutorService scheduledExecutorService;
    private final EcuHttpClient ecuHttpClient;

    /**
     * Makes repeat calls to start or stop do nothing, and gates send so that nothing goes out
     * while stopped.
     */
    private boolean started = false;
    private Future<?> sendRefreshDataRequestFuture;

    public EcuComsController(ScheduledExecutorService scheduledExecutorService,
                             EcuHttpClient ecuHttpClient,
                             MutableLiveData<EcuData> ecuDataMutableLiveData,
                             MutableLiveData<Boolean> isEcuConnectedMutableLiveData) {
        this.scheduledExecutorService = scheduledExecutorService;
        this.ecuHttpClient = ecuHttpClient;
        this.ecuDataMutableLiveData = ecuDataMutableLiveData;
        this.isEcuConnectedMutableLiveData = isEcuConnectedMutableLiveData;
    }

    public void start() {
        if (started)
            return;

        started = true;

        // The first poll runs at once, then every 500 ms. scheduleAtFixedRate never runs two
        // executions of the task at the same time, so a slow run delays the next one instead of
        // overlapping it.
        sendRefreshDataRequestFuture = scheduledExecutorService.scheduleAtFixedRate(
                sendRefreshDataRequestRunnable, 0, 500, TimeUnit.MILLISECONDS
        );
    }

    public void stop() {
        if (!started)
            return;

        started = false;

        if (sendRefreshDataRequestFuture != null) {
            // Passing true interrupts a poll that is running at that moment. A cancelled task
            // never runs again, so a later start schedules a fresh one.
            sendRefreshDataRequestFuture.cancel(true);
        }
    }

    private void send(String message) {
        if (!started)
            return;

        // A new callback is made for each request. postValue queues values for the main thread, so
        // the callback may be invoked on any thread.
        EcuHttpCallback ecuHttpCallback = new EcuHttpCallback() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    EcuData ecuData = EcuDataFactory.create(responseString);
                    ecuDataMutableLiveData.postValue(ecuData);
                    isEcuConnectedMutableLiveData.postValue(true);
                } catch (JSONException e) {
                    ecuDataMutableLiveData.postValue(null);
                    isEcuConnectedMutableLiveData.postValue(false);
                }
            }

            @Override
            public void onFailure() {
                ecuDataMutableLiveData.postValue(null);
                isEcuConnectedMutableLiveData.postValue(false);
            }
        };

        ecuHttpClient.send(message, ecuHttpCallback);
    }

    public void refreshData() {
        String message = EcuMessageGenerator.refreshData();
        send(message);
    }

    public void zeroHectares() {
        String message = EcuMessageGenerator.zeroHectares();
        send(message);
    }

    public void setSwathWidthInMetres(double swathWidthInMetres) {
        // Sent as a whole number of hundredths, e.g. 12.5 m becomes 1250.
        int swathWidthInMetresX100 = (int) Math.round(100 * swathWidthInMetres);
        String message = EcuMessageGenerator.setSwathWidth(swathWidthInMetresX100);
        send(message);
    }

    public void toggleHopperSensorInstalled() {
        String message = EcuMessageGenerator.toggleHopperSensorInstalled();
        send(message);
    }

    public void setWheelSensorPulsesPerMetre(double wheelSensorPulsesPerMetre) {
        // Uses the same hundredths encoding as the swath width, e.g. 3.25 becomes 325.
        int wheelSensorPulsesPerMetreX100 = (int) Math.round(100 * wheelSensorPulsesPerMetre);
        String message = EcuMessageGenerator.setWheelSensorPulses(wheelSensorPulsesPerMetreX100);
        send(message);
    }

    public void factoryReset() {
        String message = EcuMessageGenerator.factoryReset();
        send(message);
    }
}
