/*
 * Plays a stored media stream in a small draggable overlay window that floats above other apps,
 * run as a foreground service. onStartCommand reads the media details from the "DB" preferences,
 * posts the foreground notification, adds the overlay view, builds the ExoPlayer and registers two
 * broadcast receivers. A stop broadcast, the close button, a player error or the end of
 * non-looping media all stop the service, and onDestroy then releases the player, removes the
 * window and unregisters the receivers. Phone-call state broadcasts pause and resume playback
 * through the shared player field, and the drag handle moves the window by rewriting layoutParams.
 */
package mobile.football.plus.guide.playertype;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.media.opener.AdReq;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.helpers.PlayerControllerListener;
import mobile.football.plus.guide.helpers.PopupPlayerClickListener;

public class PopupPlayer extends Service {

	private SimpleExoPlayer player;
	private String mediaUrl, mediaType, headers, userAgent;
	private View popupView;
	private ProgressBar progressBar;
	private ImageButton closeButton, dragButton;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Static, so it outlives any one service instance; it holds the last call state acted on,
	 * letting phoneStateReceiver ignore repeated broadcasts of the same state.
	 */
	private static String lastPhoneState;
	
	/**
	 * Takes a View visibility constant; any value other than VISIBLE, including INVISIBLE, hides
	 * both buttons with GONE so they take no space in the overlay.
	 */
	public void setControlsVisible(int visibility){
		if(visibility == View.VISIBLE){
			closeButton.setVisibility(View.VISIBLE);
			dragButton.setVisibility(View.VISIBLE);
		}else{
			closeButton.setVisibility(View.GONE);
			dragButton.setVisibility(View.GONE);
		}
	}//end method
	
	/**
	 * Stopping the service runs onDestroy, which does all the teardown, so nothing else needs
	 * closing here.
	 */
	public void onCloseClicked(View view){
		this.stopService(new Intent(PopupPlayer.this, PopupPlayer.class));
	}//end method
	
	@Override
    public IBinder onBind(final Intent intent){
        return null;
    }
	
	@Override
    public void onDestroy(){
        super.onDestroy();
        // The player is null when no media URL was stored or the inflater was missing, so it is
        // only stopped and released if it was built.
        if(player != null){
        	player.stop();
        	player.release();
        }
        if(windowManager != null && popupView != null){
        	windowManager.removeView(popupView);
        }
        // This resets to an empty string, so a later incoming state never equals it.
        if(lastPhoneState != null && !lastPhoneState.equals("")){
        	lastPhoneState = "";
        }
        // unregisterReceiver throws if the receiver was never registered, which happens when
        // onStartCommand got a null intent, so each call is guarded on its own and one failure
        // does not skip the other.
        try{
			unregisterReceiver(stopReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
        try{
        	unregisterReceiver(phoneStateReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A null intent skips all setup; with START_NOT_STICKY the system does not recreate the
		// service after killing it.
		if(intent != null){
			// The caller must write these keys before starting the service; each defaults to an
			// empty string, and an empty URL makes the service stop itself below.
			SharedPreferences preferences = getSharedPreferences("DB", MODE_PRIVATE);
			String mediaName = preferences.getString("PopupPlayer_MediaName", "");
			mediaUrl = preferences.getString("PopupPlayer_MediaUrl", "");
			mediaType = preferences.getString("PopupPlayer_MediaType", "");
			headers = preferences.getString("PopupPlayer_Headers", "");	
			userAgent = preferences.getString("PopupPlayer_UserAgent", "");
			//set click action
			Intent notifIntent = new Intent(getPackageName() + ".receiver.PopupPlayerStop");
			PendingIntent contentIntent = PendingIntent.getBroadcast(PopupPlayer.this, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(PopupPlayer.this, "PopupPlayer");
			notificationBuilder.setContentTitle(mediaName);
			notificationBuilder.setContentText(getString(R.string.standoutplayer_NotificationMessage));
			notificationBuilder.setSmallIcon(R.drawable.ic_stat_popupplayer);
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setContentIntent(contentIntent);
			notificationBuilder.setOnlyAlertOnce(true);
			notificationBuilder.setWhen(System.currentTimeMillis());
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
				notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
			}
			// From Android O a notification must name an existing channel, so the "PopupPlayer"
			// channel used by the builder is created before the notification is posted.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				if(notificationManager != null){
					NotificationChannel channel = new NotificationChannel("PopupPlayer", "Popup Player", NotificationManager.IMPORTANCE_MIN);
					notificationManager.createNotificationChannel(channel);
				}
			}
	    	Notification popupPlayerNotification = notificationBuilder.build();
			// FLAG_NO_CLEAR keeps the notification from being swiped away while the player runs.
			popupPlayerNotification.flags |= Notification.FLAG_NO_CLEAR;
			// The service must be in the foreground before it adds the overlay and starts long
			// playback; id 2 identifies this notification.
			startForeground(2, popupPlayerNotification);
			//get layout inflator
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        if(inflater != null){
	        	popupView = inflater.inflate(R.layout.popup_player, null);
	        	windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	        	// TYPE_APPLICATION_OVERLAY is the overlay type allowed from Android O, and older
	        	// versions use TYPE_PHONE; FLAG_NOT_FOCUSABLE keeps key focus with the app
	        	// underneath.
	        	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
	        		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
	        	}else{
	        		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		        }
	    		// With TOP | START gravity, x and y are pixel offsets from the top-left corner,
	    		// which DragTouchListener later changes.
	    		layoutParams.gravity = Gravity.TOP | Gravity.START;
	    		layoutParams.x = 5;
	    		layoutParams.y = 5;
	    		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	        	int screenWidth = displayMetrics.widthPixels, screenHeight = displayMetrics.heightPixels;
	        	// The width is two thirds of the shorter screen side, so it stays the same in
	        	// either orientation: 1080x1920 and 1920x1080 both give 720 pixels.
	        	if(screenWidth > screenHeight){
	        		layoutParams.width = (screenHeight * 2) / 3;
	        	}else{
	        		layoutParams.width = (screenWidth * 2) / 3;
	        	}
	        	// The window is added even when the URL is empty; the stopService call that
	        	// follows then removes it again through onDestroy.
	        	windowManager.addView(popupView, layoutParams);
	        	closeButton = popupView.findViewById(R.id.closeButton);
	        	closeButton.setOnClickListener(new PopupPlayerClickListener(PopupPlayer.this));
	        	dragButton = popupView.findViewById(R.id.dragButton);
	        	dragButton.setOnTouchListener(new DragTouchListener());
	        	if(mediaUrl.equals("")){
	        		this.stopService(new Intent(PopupPlayer.this, PopupPlayer.class));
	        	}else{
	        		//get progressbar
	        		progressBar = popupView.findViewById(R.id.progressBar);
	        		//get player view
	        		PlayerView playerView = popupView.findViewById(R.id.playerView);
	        		playerView.requestFocus();
	        		playerView.setControllerVisibilityListener(new PlayerControllerListener(PopupPlayer.this));
	        		// Adaptive selection uses bandwidth estimates to pick among a stream's quality
	        		// tracks.
	        		TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
	        		player = ExoPlayerFactory.newSimpleInstance(PopupPlayer.this, new DefaultTrackSelector(trackSelectionFactory));
	        		// PlayerEventListener drives the progress bar and decides whether ended media
	        		// restarts or stops the service.
	        		player.addListener(new PlayerEventListener());
	        		playerView.setPlayer(player);
	        		//load media
	        		AdReq.preparePlayer(PopupPlayer.this, player, mediaUrl, mediaType, headers, userAgent, "true");
	        		
	        		// Receiver to stop the service 
	    			IntentFilter receiverFilter = new IntentFilter();
	    			receiverFilter.addAction(getPackageName() + ".receiver.PopupPlayerStop");
	    			registerReceiver(stopReceiver, receiverFilter);
	    			
	    			// Phone state listener
	    			IntentFilter phoneStateFilter = new IntentFilter();
	    			phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
	    			registerReceiver(phoneStateReceiver, phoneStateFilter);
	        	}
	        }else{
	        	this.stopService(new Intent(PopupPlayer.this, PopupPlayer.class));
	        }
	        // Receiver to stop the service 
			IntentFilter receiverFilter = new IntentFilter();
			receiverFilter.addAction(getPackageName() + ".receiver.PopupPlayerStop");
			registerReceiver(stopReceiver, receiverFilter);
			
			// Phone state listener
			IntentFilter phoneStateFilter = new IntentFilter();
			phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
			registerReceiver(phoneStateReceiver, phoneStateFilter);
		}//end if
		return START_NOT_STICKY;
	}//end method
	
	// Stops the service when the stop broadcast arrives
	BroadcastReceiver stopReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			context.stopService(new Intent(context, PopupPlayer.class));
		}//end method
	};//end broadcast
	
	// Phone State Listener
	BroadcastReceiver phoneStateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					String phoneState = bundle.getString("state");
					// Only a state that differs from the last one is handled, so a broadcast
					// repeating the same state changes nothing.
					if(phoneState != null && !phoneState.equals(lastPhoneState)){
						lastPhoneState = phoneState;
						// The new state is recorded before this check, so a state seen while no
						// player exists is still remembered.
						if(player == null){return;}
						// On ringing, playback pauses and the toast appears only if the player was
						// playing.
						if(phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)){
							if(player.getPlayWhenReady()){
								player.setPlayWhenReady(false);
								Toast.makeText(context, context.getString(R.string.player_Paused), Toast.LENGTH_LONG).show();
							}//end if
						}else if(phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
							player.setPlayWhenReady(false);
						}else if(phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)){
							player.setPlayWhenReady(true);
						}//end if
					}//end if
				}//end if
			}catch(Exception e){
				e.printStackTrace();
			}//end try
		}//end method
	};//end broadcast
	
	// Player Event Listener
	class PlayerEventListener implements Player.EventListener{
		
		@Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        	PopupPlayer.this.stopService(new Intent(PopupPlayer.this, PopupPlayer.class));
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }
        
        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }
        
        @Override
        public void onLoadingChanged(boolean isLoading) { }
        
        @Override
        public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {}

        @Override
        public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) { }
        
        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

        @Override
        public void onSeekProcessed() {}

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        	// When playback ends, a URL whose guessed file name ends in .bin or .ts is prepared
        	// again with the same details, so it keeps playing; any other URL stops the service.
        	if(playbackState == Player.STATE_ENDED){
        		String fileName = URLUtil.guessFileName(mediaUrl, null, null);
        		if(fileName.endsWith(".bin") || fileName.endsWith(".ts")){
        			AdReq.preparePlayer(PopupPlayer.this, player, mediaUrl, mediaType, headers, userAgent, "true");
                }else{
                	PopupPlayer.this.stopService(new Intent(PopupPlayer.this, PopupPlayer.class));
                }
        	}else if(playbackState == Player.STATE_READY){
        		if(playWhenReady){
        			progressBar.setVisibility(View.GONE);
        		}
        	}else{
        		progressBar.setVisibility(View.VISIBLE);
        	}//end if
        }
	};//end class
	
	// Drag listener for view
	class DragTouchListener implements View.OnTouchListener{
		/**
		 * Window position and raw touch point captured at ACTION_DOWN; each move is measured from
		 * these, not from the previous move.
		 */
		private int initialX, initialY;
	    private float initialTouchX, initialTouchY;
	    
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
		      // Returning true for ACTION_DOWN is what makes the view receive the later MOVE and
		      // UP events.
		      case MotionEvent.ACTION_DOWN:
		        initialX = layoutParams.x;
		        initialY = layoutParams.y;
		        //get and save touch location
		        initialTouchX = event.getRawX();
		        initialTouchY = event.getRawY();
		        return true;
		      case MotionEvent.ACTION_UP:
		        return true;
		      // The window shifts by how far the finger moved in screen coordinates: with x at 5
		      // and a down at rawX 100, a move to rawX 160 sets x to 5 + 60 = 65.
		      case MotionEvent.ACTION_MOVE:
		        //calculate the X and Y coordinates of the view.
		        layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
		        layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
		        //update the layout with new X & Y coordinate
		        windowManager.updateViewLayout(popupView, layoutParams);
		        return true;
		    }//end switch
			// Other actions, such as ACTION_CANCEL, are left unconsumed.
			return false;
		}//end method
	}//end class
	
}
