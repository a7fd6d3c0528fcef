package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
	public void onReceive(Context paramContext, Intent paramIntent) {
		CallFrameGUIActivity localActivity = this.activity;
		localActivity.getLocalClassName();
		LoggerHolder.logger.debug(new Object[0]);

		if (paramIntent != null) {

			try {
				String str1 = paramIntent
						.getStringExtra("display_duration");
				if (str1 != null) {
					if (str1.equals(localActivity.callDurationText.getText().toString())) {
						return;
					}
					else {
						localActivity.callDurationText.setText(str1);
						if (localActivity.durationTickCount == localActivity.durationTickLimit) {
							localActivity.onDurationTicksElapsed();
							localActivity.durationTickCount = 0;
						}

						localActivity.durationTickCount = 1 + localActivity.durationTickCount;
						return;
					}
				}
				String str2 = paramIntent.getStringExtra("display_status");
				
				if (str2 != null) {
					localActivity.callStatusText.setText(str2);
					if (str2
							.equalsIgnoreCase(localActivity.getString(R.string.connected))) {
						localActivity.callConnected = true;
						localActivity.setVolumeControlStream(0);
						localActivity.findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
						localActivity.findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
						localActivity.onCallConnected();
					}

					else if (str2
							.equalsIgnoreCase(localActivity
									.getString(R.string.call_end))) {
						localActivity.finishCall();
					}

					if (str2
							.equalsIgnoreCase(localActivity
									.getString(R.string.connected))) {
						synchronized (RtpMediaHandler.class) {
							RtpMediaHandler.packetsSent = 0;
						}
						localActivity.connectedCallView.setVisibility(View.VISIBLE);
						localActivity.startCallTimer(CallFrameGUIActivity.callTimerInterval);
					}
					if (str2
							.equalsIgnoreCase(localActivity.getString(R.string.call_progressing))) {
						localActivity.startCallTimer(CallFrameGUIActivity.callTimerInterval);
					}

				} else {
					String str3 = paramIntent.getStringExtra("call_finish");
					if (str3 != null) {
						localActivity.finishCall();
					}

					String str4 = paramIntent.getStringExtra("stop_dialogue");
					if (str4 != null) {
						localActivity.finishCall();
					}

				}

			} catch (Exception localException) {
				LoggerHolder.logger.warn(new Object[0]);
			}

		}
	}

}
