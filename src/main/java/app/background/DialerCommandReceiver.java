/*
 * Turns Android broadcasts into DialerService actions, and each receiver instance is tied at
 * construction to one handling mode by its kind value. Kind 0 takes over outgoing native calls and
 * opens the in-app call dialogue. Kind 1 passes the broadcast to the service, kind 2 reacts to
 * connectivity changes, and kind 3 reacts to screen on and off. Any other kind reads the intent's
 * extras as a command named by the first matching key. Most commands reach the SIP provider held
 * by the service, either inline or through the service's handler, its executor or a new thread.
 * Every branch except kind 1 catches Exception and logs it, so those failures never leave
 * onReceive.
 */
package app.background;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.newMessaging.MessageDispatcher;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.RegistrationThread;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SendContext;
import com.elvalio.itelmobiledialer.signalling.SignalingTask;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ExitHandler;
import com.elvalio.itelmobiledialer.util.RandomUtil;
import app.media.MediaDataSender;
import common.DispatchRunnable;
import logging.Logger;
import logging.LoggerHolder;

/**
 * Holds no mutable state of its own. The state it acts on lives on the service and in static
 * fields of DialerService and SIPProvider, which several branches read, and the kind 0 branch also
 * writes.
 */
public final class DialerCommandReceiver extends BroadcastReceiver {
    /**
     * Read only by onReceive: 0, 1, 2 and 3 pick the fixed broadcast branches, and any other value
     * selects the command branch driven by extras.
     */
    public final int kind;
    /**
     * Every branch works through this service, and KeepAliveTask reaches the SIP provider through
     * this field, so it must not be null.
     */
    public final DialerService service;

    public DialerCommandReceiver(DialerService dialerService, int kind) {
        this.kind = kind;
        this.service = dialerService;
    }

    /**
     * Some branches hand their work to new threads, the service handler or the executor. Others
     * call the provider or the audio manager inline, and that inline work runs on the thread that
     * delivers the broadcast.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // kind selects which broadcast this instance handles
        switch (this.kind) {
            case 0:
                try {
                    // Calls are only taken over when the integration preference equals the "yes"
                    // radio id. That id is also the default when nothing is stored, so
                    // interception is on until the user changes it.
                    if (this.service.preferences.getInt("integratewithdialer", R.id.integrate_native_yes) == R.id.integrate_native_yes) {
                        // When ignoreNextOutgoingCall is set, exactly one call goes through to the
                        // native dialer and the flag is then cleared, so the next call is taken
                        // over again. A false interceptEnabled also reaches the else branch and
                        // clears the flag.
                        if (!DialerService.ignoreNextOutgoingCall && DialerService.interceptEnabled) {
                            String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                            // Clearing the result data of the ordered outgoing-call broadcast
                            // cancels the native call, so the number is handled only by the in-app
                            // dialogue.
                            setResultData(null);
                            Intent dialogIntent = new Intent(context, OutgoingCallDialogue.class);
                            dialogIntent.putExtra("phonenumber", number);
                            this.service.sendUpdate("com.elvalio.itelmobiledialer.message.update_number", number);
                            // NEW_TASK is required because the activity is started from a service
                            // context rather than from an activity.
                            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.service.startActivity(dialogIntent);
                        } else {
                            DialerService.ignoreNextOutgoingCall = false;
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Failures are logged and swallowed. Whether the native call was already
                    // cancelled depends on whether setResultData had run before the exception.
                    LoggerHolder.logError();
                    return;
                }
            case 1:
                // This branch has no try/catch, so an exception from handleBroadcast leaves
                // onReceive.
                this.service.handleBroadcast();
                return;
            case 2:
                try {
                    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        // The current local address is compared with the one the SIP provider last
                        // recorded, so only a real change in address starts the follow-up work.
                        ByteArray localIp = new ByteArray(RandomUtil.getLocalIpAddress());
                        Logger.info(new Object[0]);
                        if (!localIp.equals(SIPProvider.localIp) && !localIp.toString().equals("127.0.0.1") && DialerService.status != -1) {
                            // Two independent threads start here. One runs a carrier check
                            // wrapping a ReRegisterRunnable that refers back to this receiver, and
                            // the other runs a NetworkEventRunnable. Nothing here orders them
                            // against each other.
                            new Thread(new NetworkCarrierChecker(this.service, new com.google.android.material.search.ReRegisterRunnable(4, this))).start();
                            new Thread(new androidx.activity.NetworkEventRunnable(15, this)).start();
                        }
                    }
                    return;
                } catch (Exception e) {
                    LoggerHolder.logError();
                    return;
                }
            case 3:
                try {
                    if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                        Logger.debug(new Object[]{"android.intent.action.SCREEN_ON"});
                        DialerService dialerService = this.service;
                        AlarmManager alarmManager = dialerService.alarmManager;
                        if (alarmManager != null) {
                            alarmManager.cancel(dialerService.alarmIntent);
                        }
                        SIPProvider sipProvider = dialerService.sipProvider;
                        if (sipProvider != null) {
                            Thread thread = sipProvider.registrationThread;
                            // If the registration thread is alive and parked in its wait, it is
                            // woken instead of the whole provider being restarted.
                            if (thread != null && thread.isAlive()) {
                                RegistrationThread registrationThread = dialerService.sipProvider.registrationThread;
                                if (registrationThread != null && registrationThread.waiting) {
                                    Logger.logEvent();
                                    RegistrationThread waitingThread = dialerService.sipProvider.registrationThread;
                                    if (waitingThread != null) {
                                        Logger.verbose(new Object[0]);
                                        // waiting is cleared before notify so the woken thread
                                        // does not see itself as still waiting. notify must hold
                                        // the thread object's own monitor, or Java throws
                                        // IllegalMonitorStateException.
                                        waitingThread.waiting = false;
                                        synchronized (waitingThread) {
                                            waitingThread.notify();
                                        }
                                    }
                                    // After a wake-up the provider is left as it is, and no
                                    // restart follows.
                                    return;
                                }
                            }
                        }
                        SIPProvider currentProvider = dialerService.sipProvider;
                        if (currentProvider != null) {
                            RegistrationThread runningThread = currentProvider.registrationThread;
                            // A registration thread that is alive, running and not waiting means
                            // registration is already under way, so nothing more is done.
                            if (runningThread != null && runningThread.isAlive() && runningThread.running && !runningThread.waiting) {
                                return;
                            }
                        }
                        Logger.logEvent();
                        // Reached when there is no provider or no thread, when the thread has
                        // died, or when it is alive but not running. The whole SIP provider is
                        // then restarted.
                        dialerService.restartSipProvider();
                        return;
                    }
                    if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                        Logger.debug(new Object[]{"android.intent.action.SCREEN_OFF"});
                        this.service.onScreenOff();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    LoggerHolder.logError();
                    return;
                }
            default:
                // Blank balance text, used when the user is not registered and when registration
                // starts again, so no old balance stays on screen.
                String noBalance = "";
                try {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // Keys are tested in a fixed order and only the first key present is acted
                        // on, so an intent carrying several command keys runs just one.
                        // requesttype wins over all the others.
                        if (extras.containsKey("requesttype")) {
                            String requestType = extras.getString("requesttype");
                            if (requestType != null) {
                                // Request types are matched without regard to case, and an unknown
                                // type is ignored. Each known type is posted to the service
                                // handler, so the work runs on the handler's thread and not in
                                // this receiver.
                                if (requestType.equalsIgnoreCase("signup")) {
                                    this.service.handler.post(this.service.signupRunnable);
                                } else if (requestType.equalsIgnoreCase("voicecall")) {
                                    this.service.handler.post(this.service.voiceCallRunnable);
                                } else if (requestType.equalsIgnoreCase("pinverification")) {
                                    this.service.handler.post(this.service.pinVerificationRunnable);
                                }
                            }
                        } else if (extras.containsKey("shownumber")) {
                            this.service.sendUpdate("com.elvalio.itelmobiledialer.message.update_number", extras.getString("shownumber"));
                        } else if (extras.containsKey("startcall")) {
                            // The last argument sets the call type, 0 for voice and 1 for video,
                            // as the startcall and startvideocall keys show.
                            DialerService.startCall(this.service, extras.getString("startcall"), 0);
                        } else if (extras.containsKey("startvideocall")) {
                            DialerService.startCall(this.service, extras.getString("startvideocall"), 1);
                        } else if (extras.containsKey("callivr")) {
                            // The IVR, voicemail and support extensions come from the STUN info. A
                            // zero-length extension means nothing is dialled for that key.
                            if (StunConnector.getStunInfo().IVR_EXTENSION.length != 0) {
                                DialerService.startCall(this.service, StunConnector.getStunInfo().IVR_EXTENSION.toString(), 0);
                            }
                        } else if (extras.containsKey("callvoicemail")) {
                            if (StunConnector.getStunInfo().VOICE_MAIL_EXTENSION.length != 0) {
                                DialerService.startCall(this.service, StunConnector.getStunInfo().VOICE_MAIL_EXTENSION.toString(), 0);
                            }
                        } else if (extras.containsKey("callsupport")) {
                            if (StunConnector.getStunInfo().SUPPORT_EXTENSION.length != 0) {
                                DialerService.startCall(this.service, StunConnector.getStunInfo().SUPPORT_EXTENSION.toString(), 0);
                            }
                        } else if (extras.containsKey("acceptcall")) {
                            // An empty number together with the provider's current callType takes
                            // up the pending call in its own media type. The from_call "accept"
                            // action uses the same path.
                            DialerService.startCall(this.service, "", this.service.sipProvider.callType);
                        } else if (extras.containsKey("rejectcall")) {
                            // Rejection runs on a SipProviderThread in mode 1, which the from_call
                            // "reject" action also uses.
                            new SipProviderThread(this.service, 1).start();
                        } else if (extras.containsKey("sendsms")) {
                            String[] recipients = extras.getStringArray("to1");
                            String text = extras.getString("compose");
                            // SMS is sent only while a provider exists and is registered, and
                            // otherwise the request is dropped without notice. Recipients come
                            // from the "to1" string array and the text from "compose".
                            if (this.service.sipProvider != null && SIPProvider.registered && recipients != null) {
                                for (int i = 0; i < recipients.length; i++) {
                                    SIPProvider sipProvider = this.service.sipProvider;
                                    // Each recipient is formatted against the user's own name, and
                                    // a null or empty result skips that recipient.
                                    String number = RandomUtil.formatNumber(recipients[i], this.service.getUserName());
                                    SendContext sendContext = sipProvider.sendContext;
                                    if (number != null && number.length() != 0) {
                                        // The shared send buffer is reset before each
                                        // SignalingTask starts, and one task is started per
                                        // recipient, all using the same sendContext.
                                        sendContext.buffer.reset();
                                        new SignalingTask(sendContext, number, text).start();
                                    }
                                }
                            }
                        } else if (extras.containsKey("startsms")) {
                            DialerService.startSms(this.service, extras.getString("startsms"));
                        } else if (extras.containsKey("creategroup")) {
                            String[] groupArgs = extras.getStringArray("creategroup");
                            // Index 0 holds the members and index 1 the subject. Members are
                            // separated by ';', and the first member is passed as the first
                            // sendGroupUpdate argument, so "a;b" gives "a".
                            String members = groupArgs[0];
                            String subject = groupArgs[1];
                            this.service.sipProvider.messageDispatcher.sendGroupUpdate(members.split(";")[0], subject, "", members, Message.MessageStatus.IM_GROUP_CREATE, Message.MessageType.IM_GROUP_SUBSCRIBE_SEND);
                        } else if (extras.containsKey("startims")) {
                            DialerService.startIms(this.service);
                        } else if (extras.containsKey("outgoingmessage")) {
                            String[] messageArgs = extras.getStringArray("outgoingmessage");
                            // Index 0 must be a non-empty target. Both entries go to sendMessage,
                            // whose last flag is false here and true for group messages below.
                            if (messageArgs != null && messageArgs[0] != null && messageArgs[0].length() != 0) {
                                MessageDispatcher messageDispatcher = this.service.sipProvider.messageDispatcher;
                                messageDispatcher.sendMessage(messageArgs[0], messageArgs[1], false);
                            }
                        } else if (extras.containsKey("outgoinggroupmessage")) {
                            String[] messageArgs = extras.getStringArray("outgoinggroupmessage");
                            if (messageArgs != null && messageArgs[0] != null && messageArgs[0].length() != 0) {
                                MessageDispatcher messageDispatcher = this.service.sipProvider.messageDispatcher;
                                messageDispatcher.sendMessage(messageArgs[0], messageArgs[1], true);
                            }
                        } else if (extras.containsKey("changegroupname")) {
                            String[] groupArgs = extras.getStringArray("changegroupname");
                            if (groupArgs != null && groupArgs[0] != null && groupArgs[0].length() != 0) {
                                String groupId = groupArgs[0];
                                String subject = groupArgs[1];
                                // A subject change passes the group id twice and an empty member
                                // list, with the subject-change status.
                                this.service.sipProvider.messageDispatcher.sendGroupUpdate(groupId, subject, groupId, "", Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE, Message.MessageType.IM_GROUP_UPDATE_SEND);
                            }
                        } else if (extras.containsKey("addgroupmember")) {
                            String[] groupArgs = extras.getStringArray("addgroupmember");
                            if (groupArgs != null && groupArgs[0] != null && groupArgs[0].length() != 0) {
                                String groupId = groupArgs[0];
                                String members = groupArgs[1];
                                // Adding and removing members differ only in the status constant.
                                // Both pass the group id twice, the member string and
                                // IM_GROUP_UPDATE_SEND.
                                this.service.sipProvider.messageDispatcher.sendGroupUpdate(groupId, "", groupId, members, Message.MessageStatus.IM_GROUP_UPDATE_ADD, Message.MessageType.IM_GROUP_UPDATE_SEND);
                            }
                        } else if (extras.containsKey("removegroupmember")) {
                            String[] groupArgs = extras.getStringArray("removegroupmember");
                            if (groupArgs != null && groupArgs[0] != null && groupArgs[0].length() != 0) {
                                String groupId = groupArgs[0];
                                String members = groupArgs[1];
                                this.service.sipProvider.messageDispatcher.sendGroupUpdate(groupId, "", groupId, members, Message.MessageStatus.IM_GROUP_UPDATE_REMOVE, Message.MessageType.IM_GROUP_UPDATE_SEND);
                            }
                        } else if (extras.containsKey("leavegroup")) {
                            String groupId = extras.getString("leavegroup");
                            // Leaving a group is sent as a remove whose member list is the current
                            // user's name.
                            this.service.sipProvider.messageDispatcher.sendGroupUpdate(groupId, "", groupId, this.service.getUserName(), Message.MessageStatus.IM_GROUP_UPDATE_REMOVE, Message.MessageType.IM_GROUP_UPDATE_SEND);
                        } else if (extras.containsKey("changestatus")) {
                            // A status change needs a registered provider and is otherwise
                            // ignored.
                            if (this.service.sipProvider != null && SIPProvider.registered) {
                                this.service.handler.post(this.service.statusChangeRunnable);
                            }
                        } else if (extras.containsKey("get_rate_duration")) {
                            String number = extras.getString("get_rate_duration");
                            if (number != null) {
                                if (SIPProvider.rateEnabled) {
                                    // The rate lookup runs on the handler as RateInfoTask kind 1.
                                    // It is queued only when a number is given and rating is
                                    // enabled.
                                    this.service.handler.post(new RateInfoTask(this.service, number, 1));
                                }
                            }
                        } else if (extras.containsKey("from_call")) {
                            String callAction = extras.getString("from_call");
                            if ("accept".equals(callAction)) {
                                DialerService.startCall(this.service, "", this.service.sipProvider.callType);
                            } else if ("reject".equals(callAction)) {
                                new SipProviderThread(this.service, 1).start();
                            } else if ("start_bluetooth".equals(callAction)) {
                                // Start and stop mirror each other: SCO is started and then turned
                                // on, and turned off before it is stopped.
                                AudioManager audioManager = this.service.sipProvider.mediaController.audioRouter.audioManager;
                                audioManager.startBluetoothSco();
                                audioManager.setBluetoothScoOn(true);
                            } else if ("stop_bluetooth".equals(callAction)) {
                                AudioManager audioManager = this.service.sipProvider.mediaController.audioRouter.audioManager;
                                audioManager.setBluetoothScoOn(false);
                                audioManager.stopBluetoothSco();
                            } else if ("start_speaker".equals(callAction)) {
                                this.service.sipProvider.mediaController.audioRouter.audioManager.setSpeakerphoneOn(true);
                            } else if ("stop_speaker".equals(callAction)) {
                                this.service.sipProvider.mediaController.audioRouter.audioManager.setSpeakerphoneOn(false);
                            } else if ("start_mute".equals(callAction)) {
                                // Mute only sets a flag on the media sender and does not touch the
                                // audio manager.
                                this.service.sipProvider.mediaSender.muted = true;
                            } else if ("stop_mute".equals(callAction)) {
                                this.service.sipProvider.mediaSender.muted = false;
                            } else if ("start_sound".equals(callAction)) {
                                this.service.sipProvider.mediaController.getClass();
                            } else if ("stop_sound".equals(callAction)) {
                                this.service.sipProvider.mediaController.getClass();
                            }
                        } else if (extras.containsKey("send_dtmf")) {
                            String dtmf = extras.getString("send_dtmf");
                            MediaDataSender mediaDataSender = this.service.sipProvider.mediaSender;
                            // Only the first character is used. '#' maps to 11 and '*' to 10, and
                            // any other character maps to its offset from '0', so '5' gives state
                            // 5.
                            char digit = dtmf.charAt(0);
                            if (digit == '#') {
                                mediaDataSender.setSendState(11);
                            } else if (digit != '*') {
                                mediaDataSender.setSendState(digit - '0');
                            } else {
                                mediaDataSender.setSendState(10);
                            }
                            Logger.debug(new Object[]{Character.valueOf(dtmf.charAt(0))});
                        } else if (extras.containsKey("restart_sip_provider")) {
                            this.service.restartSipProvider();
                        } else if (extras.containsKey("start_registration")) {
                            // The displayed balance is cleared before registration starts, so no
                            // old balance shows while registering. With no provider, only the
                            // clearing happens.
                            this.service.setBalanceText(noBalance);
                            SIPProvider sipProvider = this.service.sipProvider;
                            if (sipProvider != null) {
                                sipProvider.startRegistration();
                            }
                        } else if (extras.containsKey("pauseRegistrationAndSendStunRequest")) {
                            // Pausing registration and sending the STUN request run off the
                            // broadcast thread, in SipServiceTask mode 0.
                            new Thread(new SipServiceTask(this.service, 0)).start();
                        } else if (extras.containsKey("send_register")) {
                            // Register (kind 0) and unregister (kind 1) go through the service
                            // executor via KeepAliveTask, which reads the provider again when it
                            // runs.
                            this.service.executor.execute(new KeepAliveTask(this, 0));
                        } else if (extras.containsKey("send_unregister")) {
                            this.service.executor.execute(new KeepAliveTask(this, 1));
                        } else if (extras.containsKey("send_subscription")) {
                            // The whole extras bundle is handed to DispatchRunnable mode 8 on the
                            // executor.
                            this.service.executor.execute(new DispatchRunnable(this, 8, extras));
                        } else if (extras.containsKey("GET_REGISTRATION_STATUS")) {
                            String balanceText;
                            // Rebuilds the status the service shows. When registered, a balance of
                            // 12.5 in USD gives the balance_colon text followed by "12.5 USD", and
                            // the status reads registered. Otherwise the balance is blank and the
                            // status reads registering.
                            if (SIPProvider.registered) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(this.service.getString(R.string.balance_colon));
                                sb.append(SIPProvider.balance);
                                sb.append(" ");
                                sb.append(SIPProvider.currency);
                                balanceText = sb.toString();
                            } else {
                                balanceText = noBalance;
                            }
                            this.service.setBalanceText(balanceText);
                            this.service.setRegistered(SIPProvider.registered);
                            this.service.setStatusText(SIPProvider.registered ? this.service.getString(R.string.registered) : this.service.getString(R.string.registering));
                            // The notification is refreshed only if it is currently visible.
                            if (this.service.notificationVisible) {
                                this.service.updateNotification();
                            }
                        } else if (extras.containsKey("CHECK_PIN_VALIDITY")) {
                            String pin = extras.getString("PIN");
                            String password = extras.getString("pass");
                            SIPProvider sipProvider = this.service.sipProvider;
                            if (sipProvider != null) {
                                // Provider state is reset and pinVerified cleared before the check
                                // starts, so an earlier verification cannot count toward this one.
                                sipProvider.resetState();
                                sipProvider.pinVerified = false;
                                new SignalingTask(sipProvider, pin, password).start();
                            }
                        } else if (extras.containsKey("exit")) {
                            // Cleanup runs before the service stops itself.
                            ExitHandler.cleanUp();
                            this.service.stopSelf();
                            Logger.warn(new Object[0]);
                        } else if (extras.containsKey("SET_TOPUP_CREDENTIALS")) {
                            this.service.setTopupCredentials();
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Any exception from a command is logged and swallowed, so one failed command
                    // leaves the receiver working for later broadcasts.
                    LoggerHolder.logError();
                    return;
                }
        }
    }
}
