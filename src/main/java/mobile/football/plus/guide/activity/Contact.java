/*
 * Checks the message on the UI thread and copies both texts into fields, then starts a thread with
 * a ContactRunnable built on this activity; runPendingAction posts the device number, hash, token,
 * user id, email and message to the server and hands the reply to onMessageSent on the UI thread.
 * From the tap until the reply, the send button is disabled and the progress bar is shown; an
 * error re-enables them, and any other reply closes the screen.
 */
package mobile.football.plus.guide.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.media.opener.AppUtils;
import com.media.opener.HttpClient;

import java.util.HashMap;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.helpers.ContactRunnable;

/**
 * Contact form: sends the user's message, with an optional email address, to the app's server.
 */
public class Contact extends AppCompatActivity {
    private SharedPreferences preferences;
    private EditText emailText;
    private EditText messageText;
    private Button sendButton;
    private ProgressBar progressBar;
    /**
     * Written by onSendClick just before the thread starts and read by runPendingAction; empty
     * until the first send.
     */
    private String pendingEmail = "";
    private String pendingMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same "DB" file holds the theme and orientation flags read here and the device number
        // and hash sent with the message.
        preferences = getSharedPreferences("DB", MODE_PRIVATE);
        if (preferences.getBoolean("UseDarkTheme", false)) {
            this.setTheme(R.style.BlackTheme);
        }
        setContentView(R.layout.activity_contact);
        if (preferences.getBoolean("APP_SENSOR_LANDSCAPE", false)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        emailText = findViewById(R.id.contactEmail);
        messageText = findViewById(R.id.contactMessage);
        progressBar = findViewById(R.id.contactProgress);
        sendButton = findViewById(R.id.contactSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick();
            }
        });
    }

    private void onSendClick() {
        String message = messageText.getText().toString().trim();
        // The check uses the trimmed text, so a message of only spaces counts as empty and nothing
        // is sent.
        if (message.equals("")) {
            Toast.makeText(this, getString(R.string.contact_EmptyMessage), Toast.LENGTH_LONG).show();
            return;
        }
        // The texts are taken here, on the UI thread, for the sending thread
        pendingEmail = emailText.getText().toString().trim();
        pendingMessage = message;
        // Disabling the button keeps a second tap from starting another send while one is running.
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new ContactRunnable(this)).start();
    }

    // Runs off the UI thread: sends the message and reports the result on the UI thread
    public void runPendingAction() {
        HashMap<String, String> postData = new HashMap<>();
        // With no stored device number this sends "0", and with no stored hash an empty string.
        postData.put("DeviceNo", String.valueOf(preferences.getLong("DeviceNo", 0)));
        postData.put("DeviceHash", preferences.getString("DeviceHash", ""));
        postData.put("Token", AppUtils.getToken(this));
        postData.put("UserID", AppUtils.getUserId(this));
        // The email is optional, so an empty string is sent when the field is left blank.
        postData.put("Email", pendingEmail);
        postData.put("Message", pendingMessage);
        final String result = new HttpClient().request("https://archive.org/" + getString(R.string.vitamio_download) + "/" + getPackageName() + "//sendMessage.php", postData, null, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMessageSent(result);
            }
        });
    }

    private void onMessageSent(String result) {
        // Only the exact reply "error" counts as failure; any other text, empty included, is taken
        // as success and closes the screen. The reply must not be null here.
        if (result.equals("error")) {
            Toast.makeText(this, getString(R.string.contact_SendError), Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            sendButton.setEnabled(true);
        } else {
            Toast.makeText(this, getString(R.string.contact_SendSuccess), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
