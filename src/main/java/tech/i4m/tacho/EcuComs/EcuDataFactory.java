/*
 * Turns one JSON reply from the ECU into an EcuData. Each known key is read only if it is present,
 * converted to the units EcuData uses, and set on a builder. Unknown keys are ignored, and missing
 * ones leave the builder defaults. Malformed JSON, or a present key whose value cannot be read as
 * the expected type, throws JSONException to the caller.
 */
package tech.i4m.tacho.EcuComs;

import org.json.JSONException;
import org.json.JSONObject;

public class EcuDataFactory {

    public static EcuData create(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        EcuData.Builder builder = new EcuData.Builder();

        if (jsonObject.has("swathWidthX100")) {
            int swathWidthX100 = jsonObject.getInt("swathWidthX100");
            // Converts hundredths to metres, e.g. 1250 becomes 12.5.
            double swathWidthInMetres = swathWidthX100 / 100d;
            builder.setSwathWidthInMetres(swathWidthInMetres);
        }

        if (jsonObject.has("periodGpio0")) {
            int periodInMicrosecondsGpio0 = jsonObject.getInt("periodGpio0");
            int spinnerRpmRoundedToNearest10;

            // A period of 0 is mapped straight to 0 rpm instead of dividing by zero.
            if (periodInMicrosecondsGpio0 == 0) {
                spinnerRpmRoundedToNearest10 = 0;
            } else {
                // Converts microseconds to seconds, then hertz, then rpm, e.g. 20000 becomes 0.02
                // s, 50 Hz and 3000 rpm.
                double spinnerPeriodInSeconds = periodInMicrosecondsGpio0 / 1000000d;
                double spinnerFrequencyInHz = 1d / spinnerPeriodInSeconds;
                double spinnerRpmPrecise = spinnerFrequencyInHz * 60d;
                // Readings above 5000 rpm are clamped, e.g. 11000 microseconds gives about 5454.5
                // rpm, which is stored as 5000.
                double spinnerRpmPreciseCapped = spinnerRpmPrecise > 5_000 ? 5_000 : spinnerRpmPrecise;
                // Rounds to the nearest ten, e.g. 2608.7 rpm gives 260.87, which rounds to 261 and
                // becomes 2610.
                spinnerRpmRoundedToNearest10 = (int) (Math.round(spinnerRpmPreciseCapped / 10d) * 10L);
            }

            builder.setSpinnerSensorPeriodInMicroseconds(periodInMicrosecondsGpio0)
                    .setSpinnerRpmRoundedToNearestTen(spinnerRpmRoundedToNearest10);
        }

        if (jsonObject.has("periodGpio2")) {
            int periodInMicrosecondsGpio2 = jsonObject.getInt("periodGpio2");
            builder.setWheelSensorPeriodInMicroseconds(periodInMicrosecondsGpio2);
        }

        if (jsonObject.has("binSensorLevel")) {
            int binSensorLevel = jsonObject.getInt("binSensorLevel");
            // Any non-zero level counts as not empty.
            boolean isHopperEmpty = binSensorLevel == 0;
            builder.setIsHopperEmpty(isHopperEmpty);
        }

        if (jsonObject.has("binSensorInstalled")) {
            int binSensorInstalledAsInt = jsonObject.getInt("binSensorInstalled");
            // Only 1 means installed; 0 or any other value means not installed.
            boolean isBinSensorInstalled = binSensorInstalledAsInt == 1;
            builder.setHopperSensorInstalled(isBinSensorInstalled);
        }

        if (jsonObject.has("hectares")) {
            // Read as a double and stored without scaling, unlike the X100 fields.
            double hectares = jsonObject.getDouble("hectares");
            builder.setHectares(hectares);
        }

        if (jsonObject.has("hardwareVer")) {
            String hardwareVer = jsonObject.getString("hardwareVer");
            builder.setHardwareVersion(hardwareVer);
        }

        if (jsonObject.has("softwareVer")) {
            String softwareVer = jsonObject.getString("softwareVer");
            builder.setSoftwareVersion(softwareVer);
        }

        if (jsonObject.has("wheelSensorPulsesPerMetreX100")) {
            int wheelSensorPulsesPerMetreX100 = jsonObject.getInt("wheelSensorPulsesPerMetreX100");
            double wheelSensorPulsesPerMetre = wheelSensorPulsesPerMetreX100 / 100d;
            builder.setWheelSensorPulsesPerMetre(wheelSensorPulsesPerMetre);
        }

        return builder.build();
    }
}
