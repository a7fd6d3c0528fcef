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

import java.util.Objects;

public final class DialerCommandReceiver extends BroadcastReceiver {
    public final int kind;
    public final DialerService service;

    public DialerCommandReceiver(DialerService dialerService, int i) {
        this.kind = i;
        this.service = dialerService;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // kind selects which broadcast this instance handles
        switch (this.kind) {
            case 0:
                try {
                    if (this.service.preferences.getInt("integratewithdialer", R.id.integrate_native_yes) == R.id.integrate_native_yes) {
                        if (!DialerService.ignoreNextOutgoingCall && DialerService.interceptEnabled) {
                            String stringExtra = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                            setResultData(null);
                            Intent intent2 = new Intent(context, OutgoingCallDialogue.class);
                            intent2.putExtra("phonenumber", stringExtra);
                            this.service.sendUpdate("com.elvalio.itelmobiledialer.message.update_number", stringExtra);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.service.startActivity(intent2);
                        } else {
                            DialerService.ignoreNextOutgoingCall = false;
                        }
                    }
                    return;
                } catch (Exception unused) {
                    LoggerHolder.logError();
                    return;
                }
            case 1:
                DialerService dialerService = this.service;
                String str = DialerService.TAG;
                dialerService.handleBroadcast();
                return;
            case 2:
                try {
                    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        ByteArray byteArray = new ByteArray(RandomUtil.getLocalIpAddress());
                        Objects.toString(SIPProvider.localIp);
                        byteArray.toString();
                        Logger.info(new Object[0]);
                        if (!byteArray.equals(SIPProvider.localIp) && !byteArray.toString().equals("127.0.0.1") && DialerService.status != -1) {
                            new Thread(new NetworkCarrierChecker(this.service, new com.google.android.material.search.ReRegisterRunnable(4, this))).start();
                            new Thread(new androidx.activity.NetworkEventRunnable(15, this)).start();
                        }
                    }
                    return;
                } catch (Exception unused) {
                    LoggerHolder.logError();
                    return;
                }
            case 3:
                try {
                    if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                        Logger.debug(new Object[]{"android.intent.action.SCREEN_ON"});
                        DialerService dialerService2 = this.service;
                        AlarmManager alarmManager = dialerService2.alarmManager;
                        if (alarmManager != null) {
                            alarmManager.cancel(dialerService2.alarmIntent);
                        }
                        SIPProvider sipProvider = dialerService2.sipProvider;
                        if (sipProvider != null) {
                            Thread thread = sipProvider.registrationThread;
                            if (thread != null && thread.isAlive()) {
                                RegistrationThread registrationThread = dialerService2.sipProvider.registrationThread;
                                if (registrationThread != null && registrationThread.waiting) {
                                    Logger.logEvent();
                                    RegistrationThread registrationThread2 = dialerService2.sipProvider.registrationThread;
                                    if (registrationThread2 != null) {
                                        Logger.verbose(new Object[0]);
                                        registrationThread2.waiting = false;
                                        synchronized (registrationThread2) {
                                            registrationThread2.notify();
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                        SIPProvider sipProvider2 = dialerService2.sipProvider;
                        if (sipProvider2 != null) {
                            RegistrationThread registrationThread3 = sipProvider2.registrationThread;
                            if (registrationThread3 != null && registrationThread3.isAlive() && registrationThread3.running && !registrationThread3.waiting) {
                                return;
                            }
                        }
                        Logger.logEvent();
                        dialerService2.restartSipProvider();
                        return;
                    }
                    if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                        Logger.debug(new Object[]{"android.intent.action.SCREEN_OFF"});
                        this.service.onScreenOff();
                        return;
                    }
                    return;
                } catch (Exception unused2) {
                    LoggerHolder.logError();
                    return;
                }
            default:
                String str2 = "";
                try {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (extras.containsKey("requesttype")) {
                            String string = extras.getString("requesttype");
                            if (string != null) {
                                if (string.equalsIgnoreCase("signup")) {
                                    DialerService dialerService4 = this.service;
                                    dialerService4.handler.post(dialerService4.signupRunnable);
                                } else if (string.equalsIgnoreCase("voicecall")) {
                                    DialerService dialerService5 = this.service;
                                    dialerService5.handler.post(dialerService5.voiceCallRunnable);
                                } else if (string.equalsIgnoreCase("pinverification")) {
                                    DialerService dialerService6 = this.service;
                                    dialerService6.handler.post(dialerService6.pinVerificationRunnable);
                                }
                            }
                        } else if (extras.containsKey("shownumber")) {
                            String string2 = extras.getString("shownumber");
                            this.service.sendUpdate("com.elvalio.itelmobiledialer.message.update_number", string2);
                        } else if (extras.containsKey("startcall")) {
                            DialerService.startCall(this.service, extras.getString("startcall"), 0);
                        } else if (extras.containsKey("startvideocall")) {
                            DialerService.startCall(this.service, extras.getString("startvideocall"), 1);
                        } else if (extras.containsKey("callivr")) {
                            boolean ready = SIPProvider.ready;
                            if (StunConnector.getStunInfo().IVR_EXTENSION.length != 0) {
                                DialerService.startCall(this.service, StunConnector.getStunInfo().IVR_EXTENSION.toString(), 0);
                            }
                        } else if (extras.containsKey("callvoicemail")) {
                            boolean ready = SIPProvider.ready;
                            if (StunConnector.getStunInfo().VOICE_MAIL_EXTENSION.length != 0) {
                                DialerService.startCall(this.service, StunConnector.getStunInfo().VOICE_MAIL_EXTENSION.toString(), 0);
                            }
                        } else if (extras.containsKey("callsupport")) {
                            boolean ready = SIPProvider.ready;
                            if (StunConnector.getStunInfo().SUPPORT_EXTENSION.length != 0) {
                                DialerService.startCall(this.service, StunConnector.getStunInfo().SUPPORT_EXTENSION.toString(), 0);
                            }
                        } else if (extras.containsKey("acceptcall")) {
                            DialerService dialerService7 = this.service;
                            DialerService.startCall(dialerService7, "", dialerService7.sipProvider.callType);
                        } else if (extras.containsKey("rejectcall")) {
                            new SipProviderThread(this.service, 1).start();
                        } else if (extras.containsKey("sendsms")) {
                            String[] stringArray = extras.getStringArray("to1");
                            String string3 = extras.getString("compose");
                            if (this.service.sipProvider != null && SIPProvider.registered && stringArray != null) {
                                for (int i2 = 0; i2 < stringArray.length; i2++) {
                                    DialerService dialerService8 = this.service;
                                    SIPProvider sipProvider3 = dialerService8.sipProvider;
                                    String number = RandomUtil.formatNumber(stringArray[i2], dialerService8.getUserName());
                                    SendContext sendContext = sipProvider3.sendContext;
                                    if (number != null && number.length() != 0) {
                                        sendContext.buffer.reset();
                                        new SignalingTask(sendContext, number, string3).start();
                                    }
                                }
                            }
                        } else if (extras.containsKey("startsms")) {
                            DialerService.startSms(this.service, extras.getString("startsms"));
                        } else if (extras.containsKey("creategroup")) {
                            String[] stringArray2 = extras.getStringArray("creategroup");
                            SIPProvider sIPProvider3 = this.service.sipProvider;
                            String str3 = stringArray2[0];
                            String str4 = stringArray2[1];
                            sIPProvider3.messageDispatcher.sendGroupUpdate(str3.split(";")[0], str4, "", str3, Message.MessageStatus.IM_GROUP_CREATE, Message.MessageType.IM_GROUP_SUBSCRIBE_SEND);
                        } else if (extras.containsKey("startims")) {
                            extras.getString("startims");
                            DialerService.startIms(this.service);
                        } else if (extras.containsKey("outgoingmessage")) {
                            String[] stringArray3 = extras.getStringArray("outgoingmessage");
                            if (stringArray3 != null && stringArray3[0] != null && stringArray3[0].length() != 0) {
                                MessageDispatcher messageDispatcher = this.service.sipProvider.messageDispatcher;
                                System.currentTimeMillis();
                                messageDispatcher.sendMessage(stringArray3[0], stringArray3[1], false);
                            }
                        } else if (extras.containsKey("outgoinggroupmessage")) {
                            String[] stringArray4 = extras.getStringArray("outgoinggroupmessage");
                            if (stringArray4 != null && stringArray4[0] != null && stringArray4[0].length() != 0) {
                                MessageDispatcher messageDispatcher2 = this.service.sipProvider.messageDispatcher;
                                System.currentTimeMillis();
                                messageDispatcher2.sendMessage(stringArray4[0], stringArray4[1], true);
                            }
                        } else if (extras.containsKey("changegroupname")) {
                            String[] stringArray5 = extras.getStringArray("changegroupname");
                            if (stringArray5 != null && stringArray5[0] != null && stringArray5[0].length() != 0) {
                                SIPProvider sIPProvider4 = this.service.sipProvider;
                                String str5 = stringArray5[0];
                                String str6 = stringArray5[1];
                                sIPProvider4.messageDispatcher.sendGroupUpdate(str5, str6, str5, "", Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE, Message.MessageType.IM_GROUP_UPDATE_SEND);
                            }
                        } else if (extras.containsKey("addgroupmember")) {
                            String[] stringArray6 = extras.getStringArray("addgroupmember");
                            if (stringArray6 != null && stringArray6[0] != null && stringArray6[0].length() != 0) {
                                SIPProvider sIPProvider5 = this.service.sipProvider;
                                String str7 = stringArray6[0];
                                String str8 = stringArray6[1];
                                sIPProvider5.messageDispatcher.sendGroupUpdate(str7, "", str7, str8, Message.MessageStatus.IM_GROUP_UPDATE_ADD, Message.MessageType.IM_GROUP_UPDATE_SEND);
                            }
                        } else if (extras.containsKey("removegroupmember")) {
                            String[] stringArray7 = extras.getStringArray("removegroupmember");
                            if (stringArray7 != null && stringArray7[0] != null && stringArray7[0].length() != 0) {
                                SIPProvider sIPProvider6 = this.service.sipProvider;
                                String str9 = stringArray7[0];
                                String str10 = stringArray7[1];
                                sIPProvider6.messageDispatcher.sendGroupUpdate(str9, "", str9, str10, Message.MessageStatus.IM_GROUP_UPDATE_REMOVE, Message.MessageType.IM_GROUP_UPDATE_SEND);
                            }
                        } else if (extras.containsKey("leavegroup")) {
                            String string4 = extras.getString("leavegroup");
                            DialerService dialerService9 = this.service;
                            SIPProvider sIPProvider7 = dialerService9.sipProvider;
                            sIPProvider7.messageDispatcher.sendGroupUpdate(string4, "", string4, dialerService9.getUserName(), Message.MessageStatus.IM_GROUP_UPDATE_REMOVE, Message.MessageType.IM_GROUP_UPDATE_SEND);
                        } else if (extras.containsKey("changestatus")) {
                            if (this.service.sipProvider != null && SIPProvider.registered) {
                                DialerService dialerService10 = this.service;
                                dialerService10.handler.post(dialerService10.statusChangeRunnable);
                            }
                        } else if (extras.containsKey("get_rate_duration")) {
                            String string5 = extras.getString("get_rate_duration");
                            if (string5 != null) {
                                DialerService dialerService11 = this.service;
                                if (SIPProvider.rateEnabled) {
                                    dialerService11.handler.post(new RateInfoTask(dialerService11, string5, 1));
                                }
                            }
                        } else if (extras.containsKey("from_call")) {
                            String string6 = extras.getString("from_call");
                            if ("accept".equals(string6)) {
                                DialerService dialerService12 = this.service;
                                DialerService.startCall(dialerService12, "", dialerService12.sipProvider.callType);
                            } else if ("reject".equals(string6)) {
                                new SipProviderThread(this.service, 1).start();
                            } else if ("start_bluetooth".equals(string6)) {
                                AudioManager audioManager = this.service.sipProvider.mediaController.audioRouter.audioManager;
                                audioManager.startBluetoothSco();
                                audioManager.setBluetoothScoOn(true);
                            } else if ("stop_bluetooth".equals(string6)) {
                                AudioManager audioManager2 = this.service.sipProvider.mediaController.audioRouter.audioManager;
                                audioManager2.setBluetoothScoOn(false);
                                audioManager2.stopBluetoothSco();
                            } else if ("start_speaker".equals(string6)) {
                                this.service.sipProvider.mediaController.audioRouter.audioManager.setSpeakerphoneOn(true);
                            } else if ("stop_speaker".equals(string6)) {
                                this.service.sipProvider.mediaController.audioRouter.audioManager.setSpeakerphoneOn(false);
                            } else if ("start_mute".equals(string6)) {
                                this.service.sipProvider.mediaSender.muted = true;
                            } else if ("stop_mute".equals(string6)) {
                                this.service.sipProvider.mediaSender.muted = false;
                            } else if ("start_sound".equals(string6)) {
                                this.service.sipProvider.mediaController.getClass();
                            } else if ("stop_sound".equals(string6)) {
                                this.service.sipProvider.mediaController.getClass();
                            }
                        } else if (extras.containsKey("send_dtmf")) {
                            String string7 = extras.getString("send_dtmf");
                            MediaDataSender mediaDataSender = this.service.sipProvider.mediaSender;
                            char charAt = string7.charAt(0);
                            if (charAt == '#') {
                                mediaDataSender.setSendState(11);
                            } else if (charAt != '*') {
                                mediaDataSender.setSendState(charAt - '0');
                            } else {
                                mediaDataSender.setSendState(10);
                            }
                            Logger.debug(new Object[]{Character.valueOf(string7.charAt(0))});
                        } else if (extras.containsKey("restart_sip_provider")) {
                            this.service.restartSipProvider();
                        } else if (extras.containsKey("start_registration")) {
                            DialerService dialerService13 = this.service;
                            String str11 = DialerService.TAG;
                            dialerService13.setBalanceText(str2);
                            SIPProvider sipProvider4 = dialerService13.sipProvider;
                            if (sipProvider4 != null) {
                                sipProvider4.startRegistration();
                            }
                        } else if (extras.containsKey("pauseRegistrationAndSendStunRequest")) {
                            DialerService dialerService14 = this.service;
                            String str12 = DialerService.TAG;
                            new Thread(new SipServiceTask(dialerService14, 0)).start();
                        } else if (extras.containsKey("send_register")) {
                            this.service.executor.execute(new KeepAliveTask(this, 0));
                        } else if (extras.containsKey("send_unregister")) {
                            this.service.executor.execute(new KeepAliveTask(this, 1));
                        } else if (extras.containsKey("send_subscription")) {
                            this.service.executor.execute(new DispatchRunnable(this, 8, extras));
                        } else if (extras.containsKey("GET_REGISTRATION_STATUS")) {
                            String balanceText;
                            if (SIPProvider.registered) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(this.service.getString(R.string.balance_colon));
                                sb.append(SIPProvider.balance);
                                sb.append(" ");
                                sb.append(SIPProvider.currency);
                                balanceText = sb.toString();
                            } else {
                                balanceText = str2;
                            }
                            this.service.setBalanceText(balanceText);
                            this.service.setRegistered(SIPProvider.registered);
                            this.service.setStatusText(SIPProvider.registered ? this.service.getString(R.string.registered) : this.service.getString(R.string.registering));
                            DialerService dialerService15 = this.service;
                            if (dialerService15.notificationVisible) {
                                dialerService15.updateNotification();
                            }
                        } else if (extras.containsKey("CHECK_PIN_VALIDITY")) {
                            String string8 = extras.getString("PIN");
                            String string9 = extras.getString("pass");
                            SIPProvider sIPProvider8 = this.service.sipProvider;
                            if (sIPProvider8 != null) {
                                sIPProvider8.resetState();
                                sIPProvider8.pinVerified = false;
                                new SignalingTask(sIPProvider8, string8, string9).start();
                            }
                        } else if (extras.containsKey("exit")) {
                            DialerService dialerService16 = this.service;
                            String str13 = DialerService.TAG;
                            ExitHandler.cleanUp();
                            dialerService16.stopSelf();
                            Logger.warn(new Object[0]);
                        } else if (extras.containsKey("SET_TOPUP_CREDENTIALS")) {
                            this.service.setTopupCredentials();
                        }
                    }
                    return;
                } catch (Exception unused3) {
                    LoggerHolder.logError();
                    return;
                }
        }
    }
}
