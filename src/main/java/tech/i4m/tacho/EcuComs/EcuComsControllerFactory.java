/*
 * Fetches the controller from the application object rather than constructing one. The application
 * class must be I4mApplication, or the cast throws.
 */
package tech.i4m.tacho.EcuComs;

import android.content.Context;

import tech.i4m.tacho.I4mApplication;

public class EcuComsControllerFactory {

    public static EcuComsController create(Context context) {
        I4mApplication app = (I4mApplication) context.getApplicationContext();
        return app.getEcuComsController();
    }
}
