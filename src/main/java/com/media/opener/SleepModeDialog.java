/*
 * Shows a dialog that reads a number of minutes and restarts SleepModeService with it, or stops
 * the service on cancel. The last dialog shown is kept in a static field, and both button handlers
 * dismiss it, so showSleepModeDialog must run before either handler. A second dialog replaces the
 * reference to the first.
 */
package com.media.opener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.service.SleepModeService;

public class SleepModeDialog
{
	private static AlertDialog dialog;
	
	public static void showSleepModeDialog(Context context, boolean darkTheme)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String title = context.getString(R.string.sleepmode_message_Title);
		builder.setTitle(title);
		builder.setView(R.layout.dialog_sleepmode);
		dialog = builder.create();
		dialog.show();
		// Views are looked up after show(), once the layout given to setView is inflated. If any
		// of the three is missing, no listeners are attached and the buttons do nothing.
		Button setButton = dialog.findViewById(R.id.setButton);
		Button cancelButton = dialog.findViewById(R.id.cancelButton);
		EditText closingTime = dialog.findViewById(R.id.closingTime);
		if (setButton != null && cancelButton != null && closingTime != null) {
			if (darkTheme) {
				setButton.setBackground(ContextCompat.getDrawable(context, R.drawable.buttonshape_dark));
				cancelButton.setBackground(ContextCompat.getDrawable(context, R.drawable.buttonshape_dark));
				closingTime.setBackground(ContextCompat.getDrawable(context, R.drawable.buttonshape_dark));
			}
			setButton.setOnClickListener(new SleepSetClickListener(context, closingTime));
			cancelButton.setOnClickListener(new SleepCancelClickListener(context));
		}
	}

	static void startSleepMode(Context context, EditText closingTime, View v) {
		// Any running timer is stopped before parsing, so a new value replaces it and invalid
		// input leaves no timer at all.
		context.stopService(new Intent(context, SleepModeService.class));

		try {
			int minutes = Integer.parseInt(closingTime.getText().toString());
			// Input such as "0", "-5" or "abc" falls through to the cancellation toast below.
			if (minutes > 0) {
				Intent intent = new Intent(context, SleepModeService.class);
				intent.putExtra("Time", minutes);
				AdReq.startServiceCompat(context, intent);
				String okReport = context.getString(R.string.sleepmode_message_Ok, String.valueOf(minutes));
				Toast.makeText(context, okReport, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// No valid time was set: report the cancellation
		String cancelReport = context.getString(R.string.sleepmode_message_Cancel);
		Toast.makeText(context, cancelReport, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}

	static void cancelSleepMode(Context context, View v) {
		// The stop request is sent whether or not the service is running.
		context.stopService(new Intent(context, SleepModeService.class));
		String cancelReport = context.getString(R.string.sleepmode_message_Cancel);
		Toast.makeText(context, cancelReport, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}
}
