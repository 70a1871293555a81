/*
 * Shows a control bar for the background player service and hides it when that service is not
 * running or reports that it stopped. On resume it registers a broadcast receiver for a
 * package-specific status action, then checks whether the service is running and fills the name
 * and title from static fields of BackgroundPlayer. On pause it unregisters the same receiver. The
 * stop button stops the service and hides the bar. All these paths use the views found in
 * onCreateView, which the fragment lifecycle runs before onResume.
 */
package mobile.football.plus.guide.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.media.opener.AppUtils;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.playertype.BackgroundPlayer;

public class BackgroundControllerFragment extends Fragment {
    private RelativeLayout controllerLayout;
    private TextView descriptionView;
    private TextView mediaNameView;
    /**
     * One receiver object is kept for the fragment's life, so unregisterReceiver in onPause gets
     * the same instance that onResume registered.
     */
    private BroadcastReceiver statusReceiver = new StatusReceiver();
    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, for example when onResume had no context; the catch keeps that from
                // ending onPause.
                context.unregisterReceiver(statusReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            IntentFilter statusFilter = new IntentFilter();
            // For a package name p the action is p + ".receiver.backgroundPlayerStatus", so only
            // broadcasts carrying this app's package prefix match.
            statusFilter.addAction(context.getPackageName() + ".receiver." + "backgroundPlayerStatus");
            context.registerReceiver(statusReceiver, statusFilter);
            // Broadcasts sent while paused were not received, so the service state is checked
            // directly right after registering.
            updateVisibility(context);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backgroundcontroller, container, false);
        this.controllerLayout = view.findViewById(R.id.BackgroundControllerRelativeLayout);
        view.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStopClick(view);
            }
        });
        this.mediaNameView = view.findViewById(R.id.MediaName);
        this.descriptionView = view.findViewById(R.id.Description);
        return view;
    }
    public void onStopClick(View view) {
        Context context = getContext();
        if (context != null) {
            context.stopService(new Intent(getContext(), BackgroundPlayer.class));
        }
        // Hides the bar at once, without waiting for a "stopped" broadcast, and does so even when
        // there is no context to stop the service with.
        this.controllerLayout.setVisibility(View.GONE);
    }
    private void updateVisibility(Context context) {
        // When the service is found running, the texts come from BackgroundPlayer's static fields
        // rather than from a broadcast.
        if (AppUtils.isRunning(context, BackgroundPlayer.class)) {
            this.mediaNameView.setText(BackgroundPlayer.mediaName);
            this.descriptionView.setText(BackgroundPlayer.fullTitle);
            this.controllerLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.controllerLayout.setVisibility(View.GONE);
    }
    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("Status");
            // A missing Status extra counts as "stopped"; the null check comes first so equals is
            // never called on null, and any other value shows the bar.
            if (status == null || status.equals("stopped")) {
                BackgroundControllerFragment.this.controllerLayout.setVisibility(View.GONE);
            } else {
                BackgroundControllerFragment.this.controllerLayout.setVisibility(View.VISIBLE);
            }
            // The texts are updated even when the bar is being hidden; extras that are absent come
            // back as null.
            BackgroundControllerFragment.this.mediaNameView.setText(intent.getStringExtra("MediaName"));
            BackgroundControllerFragment.this.descriptionView.setText(intent.getStringExtra("FullTitle"));
        }
    }
}
