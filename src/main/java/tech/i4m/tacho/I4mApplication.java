/*
 * Ties one ECU communication controller to the lifecycle of the whole process rather than to any
 * single activity. Process-level creation builds the controller from a one-thread scheduled
 * executor, an HTTP client and the shared LiveData in Globals. Process resume starts it and
 * process pause stops it, so communication runs only while an activity of the app is in the
 * foreground. Activities reach that same instance through getEcuComsController.
 */
package tech.i4m.tacho;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import tech.i4m.tacho.EcuComs.EcuComsController;
import tech.i4m.tacho.EcuComs.EcuHttpClient;

// Starts and stops ECU communication as the process lifecycle changes
public class I4mApplication extends Application implements DefaultLifecycleObserver {
    /**
     * Null until the process-level onCreate below has run.
     */
    private EcuComsController ecuComsController;

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // One core thread, so scheduled work handed to the controller runs one task at a time.
        ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        EcuHttpClient ecuHttpClient = new EcuHttpClient();
        // Create the controller for ECU communication
        ecuComsController = new EcuComsController(scheduledExecutorService, ecuHttpClient, Globals.ecuDataMutableLiveData, Globals.isEcuConnectedLiveData);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // The same controller is started and stopped again on every foreground and background
        // switch during the process lifetime.
        ecuComsController.start();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        ecuComsController.stop();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    public EcuComsController getEcuComsController() {
        return ecuComsController;
    }
}
