/*
 * Shows each stored flag from the "DB" preferences in its control and then attaches helper
 * listeners built on this activity; the public methods below take those listeners' arguments and
 * write each change straight back. A dark theme change is saved and a SettingsRunnable is posted
 * so the screen can be recreated in the new theme. The user agent row opens a three-item dialog
 * whose choice updates the stored agent and the label, and each section header carries its section
 * as a tag that SettingsClickHandler reads to show or hide it.
 */
package mobile.football.plus.guide.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.media.opener.AdReq;
import com.media.opener.MxPlayerLauncher;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.helpers.SettingsCategoryClickListener;
import mobile.football.plus.guide.helpers.SettingsCheckBoxListener;
import mobile.football.plus.guide.helpers.SettingsCheckedListener;
import mobile.football.plus.guide.helpers.SettingsClickListener;
import mobile.football.plus.guide.helpers.SettingsDialogClickListener;
import mobile.football.plus.guide.helpers.SettingsHandlerCallback;
import mobile.football.plus.guide.helpers.SettingsRunnable;
import mobile.football.plus.guide.helpers.SettingsSwitchListener;
import mobile.football.plus.guide.helpers.SettingsToggleListener;

/**
 * Settings screen: dark theme, MX Player, automatic list update, landscape screens and player, and
 * the user agent, grouped in sections that open and close from their headers.
 */
public class Settings extends AppCompatActivity {
    private SharedPreferences preferences;
    private TextView userAgentText;

    /**
     * Opens or closes the section below a clicked header. The click reaches the main looper as a
     * Message that carries the header; the header's tag is its section.
     */
    public class SettingsClickHandler {
        /**
         * The handler runs on the main looper, so each toggle happens on the UI thread whatever
         * thread onViewClick is called from.
         */
        private final Handler handler = new Handler(Looper.getMainLooper(), new SettingsHandlerCallback(this));

        public void onViewClick(View header) {
            // obtainMessage takes a pooled Message; the header travels in obj and is read back by
            // handleSettingsMessage.
            Message message = handler.obtainMessage();
            message.obj = header;
            handler.sendMessage(message);
        }

        public boolean handleSettingsMessage(Message message) {
            // Relies on bindCategory having tagged the header with its section. Visibility flips
            // between VISIBLE and GONE, so a section that starts INVISIBLE opens on the first
            // click; returning true marks the message handled.
            View section = (View) ((View) message.obj).getTag();
            section.setVisibility(section.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("DB", MODE_PRIVATE);
        if (preferences.getBoolean("UseDarkTheme", false)) {
            this.setTheme(R.style.BlackTheme);
        }
        setContentView(R.layout.activity_settings);
        if (preferences.getBoolean("APP_SENSOR_LANDSCAPE", false)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Stored values are shown before the listeners are attached
        CheckBox darkTheme = findViewById(R.id.settingsUseDarkTheme);
        // Because setChecked runs before the listener is set, filling in the stored value neither
        // writes a preference nor triggers a recreate.
        darkTheme.setChecked(preferences.getBoolean("UseDarkTheme", false));
        darkTheme.setOnCheckedChangeListener(new SettingsCheckBoxListener(this, darkTheme));
        SwitchCompat useMXPlayer = findViewById(R.id.settingsUseMXPlayer);
        useMXPlayer.setChecked(preferences.getBoolean("UseMXPlayer", false));
        useMXPlayer.setOnCheckedChangeListener(new SettingsSwitchListener(this));
        ToggleButton autoUpdate = findViewById(R.id.settingsAutoMediaListUpdate);
        // Unlike the other flags, AutoMediaListUpdate defaults to true, so it starts on when it
        // has never been stored.
        autoUpdate.setChecked(preferences.getBoolean("AutoMediaListUpdate", true));
        autoUpdate.setOnCheckedChangeListener(new SettingsToggleListener(this));
        // One listener serves both landscape boxes; onCheckedChange tells them apart by view id.
        SettingsCheckedListener landscapeListener = new SettingsCheckedListener(this);
        CheckBox appLandscape = findViewById(R.id.settingsAppLandscape);
        appLandscape.setChecked(preferences.getBoolean("APP_SENSOR_LANDSCAPE", false));
        appLandscape.setOnCheckedChangeListener(landscapeListener);
        CheckBox playerLandscape = findViewById(R.id.settingsPlayerLandscape);
        playerLandscape.setChecked(preferences.getBoolean("PLAYER_SENSOR_LANDSCAPE", false));
        playerLandscape.setOnCheckedChangeListener(landscapeListener);
        userAgentText = findViewById(R.id.settingsUserAgent);
        // The label shows whatever AdReq.getUserAgent works out from these preferences, and
        // onSettingsDialogClick refreshes it the same way after each choice.
        userAgentText.setText(AdReq.getUserAgent(this, preferences));
        findViewById(R.id.settingsUserAgentRow).setOnClickListener(new SettingsClickListener(this));
        // Section headers
        SettingsClickHandler clickHandler = new SettingsClickHandler();
        bindCategory(R.id.settingsGeneralHeader, R.id.settingsGeneralSection, clickHandler);
        bindCategory(R.id.settingsPlayerHeader, R.id.settingsPlayerSection, clickHandler);
        bindCategory(R.id.settingsMediaListHeader, R.id.settingsMediaListSection, clickHandler);
    }

    private void bindCategory(int headerId, int sectionId, SettingsClickHandler clickHandler) {
        View header = findViewById(headerId);
        // Tagging each header with its section lets one handler serve all three headers.
        header.setTag(findViewById(sectionId));
        header.setOnClickListener(new SettingsCategoryClickListener(clickHandler));
    }

    /**
     * Only the checked value is used. The value is saved asynchronously, then a SettingsRunnable
     * is posted to the current thread's looper, so any recreate happens after this listener
     * callback has returned rather than inside it.
     */
    public void onCheckBoxChanged(CheckBox checkBox, CompoundButton button, boolean checked) {
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("UseDarkTheme", checked);
        edit.apply();
        new Handler().post(new SettingsRunnable(this));
    }

    // Shows the screen again in the chosen theme
    public void runPendingAction() {
        recreate();
    }

    public void onSwitchChanged(CompoundButton button, boolean checked) {
        // Turning the switch on when no player is found shows an error and sets the switch back
        // off instead of storing true; turning it off is always stored.
        if (checked && MxPlayerLauncher.findInstalledPlayer(this) == null) {
            Toast.makeText(this, getString(R.string.settings_UseMXPlayer_Error), Toast.LENGTH_LONG).show();
            button.setChecked(false);
        } else {
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("UseMXPlayer", checked);
            edit.apply();
        }
    }

    public void onToggleChanged(CompoundButton button, boolean checked) {
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("AutoMediaListUpdate", checked);
        edit.apply();
    }

    public void onCheckedChange(CompoundButton button, boolean checked) {
        final SharedPreferences.Editor edit = preferences.edit();
        // Any box other than the player one writes APP_SENSOR_LANDSCAPE. That flag is read in
        // onCreate, so it takes effect when a screen is next created.
        edit.putBoolean(button.getId() == R.id.settingsPlayerLandscape ? "PLAYER_SENSOR_LANDSCAPE" : "APP_SENSOR_LANDSCAPE", checked);
        edit.apply();
    }

    public void onViewClick(View view) {
        // The order of these items fixes the index handled in onSettingsDialogClick: 0 is default,
        // 1 phone, 2 tablet.
        String[] items = {getString(R.string.settings_UserAgent_Default), getString(R.string.settings_UserAgent_Phone), getString(R.string.settings_UserAgent_Tablet)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.settings_UserAgent));
        builder.setItems(items, new SettingsDialogClickListener(this));
        builder.show();
    }

    public void onSettingsDialogClick(DialogInterface dialog, int which) {
        final SharedPreferences.Editor edit = preferences.edit();
        switch (which) {
            case 0: // Default
                // Removing the key leaves getUserAgent with no stored agent; it also drops any
                // agent that Splash stored from the server under the same key, until the next
                // reply stores one again.
                edit.remove("DefaultUserAgent");
                break;
            case 1: // Android phone
                edit.putString("DefaultUserAgent", getString(R.string.settings_AndroidPhoneUserAgent));
                break;
            case 2: // Android tablet
                edit.putString("DefaultUserAgent", getString(R.string.settings_AndroidTabletUserAgent));
                break;
        }
        // Any other index changes nothing, but the edit is still applied and the label refreshed.
        edit.apply();
        userAgentText.setText(AdReq.getUserAgent(this, preferences));
    }
}
