/*
 * Save asks a controller from EcuComsControllerFactory to run zeroHectares, then opens DoneScreen
 * and closes; Cancel closes with no ECU call.
 */
package tech.i4m.tacho;

import android.content.Intent;
import android.os.Bundle;

import tech.i4m.tacho.EcuComs.EcuComsController;
import tech.i4m.tacho.EcuComs.EcuComsControllerFactory;

// Dialog to zero the hectare counter
public class ZeroHectaresActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the dialog theme is in effect when the
        // layout is inflated.
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zero_hectares);
        findViewById(R.id.cancelBtn).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            // Instantiate an EcuComsController
            EcuComsController ecuComsController = EcuComsControllerFactory.create(this);
            ecuComsController.zeroHectares();
            // Show done screen and return
            Intent intent = new Intent(getApplicationContext(), DoneScreen.class);
            startActivity(intent);
            finish();
        });
    }
}
