package tech.i4m.tacho;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class ActivityResultLauncherFactory {

    /**
     * Must be called before the activity starts. The callback gets the keyboard's "result" only
     * when KeyboardNumbers says the data is valid; a cancelled keyboard changes nothing.
     */
    public static ActivityResultLauncher<Intent> create(ComponentActivity activity,
                                                        KeyboardResultCallback keyboardResultCallback) {
        return activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                activityResult -> {
                    Intent data = activityResult.getData();
                    if (data != null && data.getBooleanExtra("dataIsValid", false)) {
                        keyboardResultCallback.onKeyboardResult(data.getDoubleExtra("result", 0));
                    }
                }
        );
    }
}
