package tech.i4m.tacho;

import androidx.activity.ComponentActivity;

// Base of the app's screens: ComponentActivity lets them register for results and observe LiveData
public class BaseActivity extends ComponentActivity {
}
