/*
 * Builds the JSON request strings sent to the ECU. Each one is an object with a numeric command
 * code and a data value. Commands without a payload still carry the data key, set to JSON null.
 * The public methods choose the code and, where needed, an integer payload that callers have
 * already scaled to hundredths.
 */
package tech.i4m.tacho.EcuComs;

import org.json.JSONException;
import org.json.JSONObject;

public class EcuMessageGenerator {

    private static final int REFRESH_DATA = 0;
    private static final int ZERO_HECTARES = 3;
    private static final int SET_SWATH_WIDTH = 4;
    private static final int SET_BIN_SENSOR = 5;
    private static final int SET_WHEEL_SENSOR_PULSES_PER_METRE = 6;
    private static final int FACTORY_RESET = 95;

    public static String refreshData() {
        return genericCommand(REFRESH_DATA);
    }

    public static String zeroHectares() {
        return genericCommand(ZERO_HECTARES);
    }

    /**
     * For example, setSwathWidth(1250) gives an object with command 4 and data 1250.
     */
    public static String setSwathWidth(int swathWidthInMetresX100) {
        return genericCommand(SET_SWATH_WIDTH, swathWidthInMetresX100);
    }

    public static String toggleHopperSensorInstalled() {
        return genericCommand(SET_BIN_SENSOR);
    }

    public static String setWheelSensorPulses(int wheelSensorPulsesPerMetreX100) {
        return genericCommand(SET_WHEEL_SENSOR_PULSES_PER_METRE, wheelSensorPulsesPerMetreX100);
    }

    public static String factoryReset() {
        return genericCommand(FACTORY_RESET);
    }

    private static String genericCommand(int command) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", command);
            // JSONObject.NULL keeps the key present with a null value, whereas putting a plain
            // null would remove the key.
            jsonObject.put("data", JSONObject.NULL);

            return jsonObject.toString();
        } catch (JSONException e) {
            // The checked exception from put is rethrown unchecked, so the public methods declare
            // none.
            throw new RuntimeException(e);
        }
    }

    private static String genericCommand(int command, int data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", command);
            jsonObject.put("data", data);

            return jsonObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static String genericCommand(int command, boolean data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", command);
            jsonObject.put("data", data);

            return jsonObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
