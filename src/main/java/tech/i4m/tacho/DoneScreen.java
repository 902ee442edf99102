package tech.i4m.tacho;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

// Tells the user the command was sent, then closes, returning to the screen before
public class DoneScreen extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.DialogActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_screen);

        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 1000);
    }
}
