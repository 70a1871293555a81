package mobile.football.plus.guide.activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.helpers.SleepModeFinishRunnable;

/**
 * Shown when sleep mode ends or the server shuts the app down: says the app is going to sleep and
 * finishes itself after three seconds.
 */
public class SleepMode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSharedPreferences("DB", MODE_PRIVATE).getBoolean("UseDarkTheme", false)) {
            this.setTheme(R.style.BlackTheme);
        }
        setContentView(R.layout.activity_sleepmode);
        new Handler().postDelayed(new SleepModeFinishRunnable(this), 3000);
    }
}
