/*
 * Dialog-styled screen for the wheel sensor's pulses-per-metre value. It seeds a LiveData with the
 * value from the latest ECU data and opens KeyboardNumbers to edit it. The keyboard result is
 * written into the same LiveData, whose observer redraws the text field. Save sends the current
 * value through a controller from EcuComsControllerFactory and opens DoneScreen, while Cancel just
 * closes.
 */
package tech.i4m.tacho;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.text.DecimalFormat;

import tech.i4m.tacho.EcuComs.EcuComsController;
import tech.i4m.tacho.EcuComs.EcuComsControllerFactory;
import tech.i4m.tacho.EcuComs.EcuData;

public class WheelSensorActivity extends BaseActivity {

    // Value being edited before it is saved
    private final MutableLiveData<Double> wheelSensorPulsesPerMetreMutableLiveData = new MutableLiveData<>();
    /**
     * Keyboard results arrive through this launcher and are written straight into the LiveData
     * above.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher;

    public WheelSensorActivity() {
        // Registered in the constructor, before the activity is created
        activityResultLauncher = ActivityResultLauncherFactory.create(
                this,
                wheelSensorPulsesPerMetreMutableLiveData::setValue
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the dialog theme applies to the window and to the views
        // inflated afterwards.
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_sensor);

        EcuData ecuData = Globals.ecuDataMutableLiveData.getValue();
        // With no ECU data yet, the LiveData stays empty, the field stays blank and Save skips the
        // ECU call.
        if (ecuData != null) {
            double wheelSensorPulsesPerMetre = ecuData.getWheelSensorPulsesPerMetre();
            wheelSensorPulsesPerMetreMutableLiveData.setValue(wheelSensorPulsesPerMetre);
        }
        findViewById(R.id.cancelBtn).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            Double wheelSensorPulsesPerMetre = wheelSensorPulsesPerMetreMutableLiveData.getValue();
            if (wheelSensorPulsesPerMetre != null) {
                // Instantiate an EcuComsController
                EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
                ecuComsController.setWheelSensorPulsesPerMetre(wheelSensorPulsesPerMetre);
            }
            // Show done screen and return
            Intent intent = new Intent(getApplicationContext(), DoneScreen.class);
            // DoneScreen opens whether or not a value was sent.
            startActivity(intent);
            finish();
        });
        findViewById(R.id.wheelSensorEditText).setOnClickListener(v -> {
            Double wheelSensorPulsesPerMetre = wheelSensorPulsesPerMetreMutableLiveData.getValue();
            String stringToEdit;
            if (wheelSensorPulsesPerMetre == null) {
                stringToEdit = "";
            } else {
                // At most two decimals and no trailing zeros, matching numberMaxDecimals(2) below;
                // e.g. 3.0 shows as "3" and 12.5 as "12.5".
                stringToEdit = new DecimalFormat("#.##").format(wheelSensorPulsesPerMetre);
            }
            // Limits: no minus, at least 0.01, two decimals, and the maximum left at the builder
            // default of Double.MAX_VALUE.
            Intent intent = new KeyboardNumbers.IntentBuilder(stringToEdit)
                    .numberAllowDecimal(true)
                    .numberMaxDecimals(2)
                    .numberAllowNegative(false)
                    .numberMinValue(0.01)
                    .build(this);
            activityResultLauncher.launch(intent);
        });
        // Update the text field whenever the value changes, on the UI thread
        final Observer<Double> wheelSensorPulsesPerMetreObserver = wheelSensorPulsesPerMetre ->
                runOnUiThread(() -> {
                    EditText editText = findViewById(R.id.wheelSensorEditText);
                    String displayText = new DecimalFormat("#.##").format(wheelSensorPulsesPerMetre);
                    editText.setText(displayText);
                        }
                );
        // Bound to this activity's lifecycle, so updates are drawn only while it is started and
        // stop once it is destroyed.
        wheelSensorPulsesPerMetreMutableLiveData.observe(this, wheelSensorPulsesPerMetreObserver);
    }
}
