/*
 * Updates a CallFrameGUIActivity's call screen from broadcast intents. A display_duration extra
 * refreshes the elapsed-time label and advances a tick counter. A display_status extra sets the
 * status label and reacts to the connected, call-ended and progressing texts. Otherwise a
 * call_finish or stop_dialogue extra ends the call. Only one kind is handled per intent, checked
 * in that order.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.mxtone.m87282.R;

import app.media.RtpMediaHandler;

import logging.LoggerHolder;

public final class CallBroadcastReceiver extends BroadcastReceiver {
	public final CallFrameGUIActivity activity;

	public CallBroadcastReceiver(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		CallFrameGUIActivity activity = this.activity;
		activity.getLocalClassName();
		LoggerHolder.logger.debug(new Object[0]);

		if (intent != null) {

			try {
				String duration = intent
						.getStringExtra("display_duration");
				if (duration != null) {
					// A duration equal to the shown text is dropped, so repeats neither redraw the
					// label nor advance the tick count.
					if (duration.equals(activity.callDurationText.getText().toString())) {
						return;
					}
					else {
						activity.callDurationText.setText(duration);
						// With count 5 and limit 5 the callback fires, the count goes to 0 and
						// then to 1, so the next firing is five distinct updates later.
						if (activity.durationTickCount == activity.durationTickLimit) {
							activity.onDurationTicksElapsed();
							activity.durationTickCount = 0;
						}

						activity.durationTickCount = 1 + activity.durationTickCount;
						return;
					}
				}
				String status = intent.getStringExtra("display_status");
				
				if (status != null) {
					activity.callStatusText.setText(status);
					// Status texts are matched case-insensitively against string resources, so the
					// sender must put the same resource text in display_status.
					if (status
							.equalsIgnoreCase(activity.getString(R.string.connected))) {
						activity.callConnected = true;
						activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
						activity.findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
						activity.findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
						activity.onCallConnected();
					}

					else if (status
							.equalsIgnoreCase(activity
									.getString(R.string.call_end))) {
						activity.finishCall();
					}

					// This second connected check runs after onCallConnected. It zeroes the
					// RtpMediaHandler packet counter while holding that class's lock, then shows
					// the connected view and starts the timer.
					if (status
							.equalsIgnoreCase(activity
									.getString(R.string.connected))) {
						synchronized (RtpMediaHandler.class) {
							RtpMediaHandler.packetsSent = 0;
						}
						activity.connectedCallView.setVisibility(View.VISIBLE);
						activity.startCallTimer(CallFrameGUIActivity.callTimerInterval);
					}
					if (status
							.equalsIgnoreCase(activity.getString(R.string.call_progressing))) {
						activity.startCallTimer(CallFrameGUIActivity.callTimerInterval);
					}

				} else {
					// If both extras are present, finishCall runs twice.
					String callFinish = intent.getStringExtra("call_finish");
					if (callFinish != null) {
						activity.finishCall();
					}

					String stopDialogue = intent.getStringExtra("stop_dialogue");
					if (stopDialogue != null) {
						activity.finishCall();
					}

				}

			} catch (Exception e) {
				// Any exception from the view updates is logged and dropped, so onReceive does not
				// throw.
				LoggerHolder.logger.warn(new Object[0]);
			}

		}
	}

}
