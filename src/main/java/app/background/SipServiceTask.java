/*
 * Runs one SIP action, picked by the integer code given at construction, against the
 * DialerService's shared sipProvider field. Codes 0 to 4 each make a single call on an existing
 * provider: unregister, three numbered requests, or a presence publish built from stored
 * preferences. Any other code takes the default path. There the provider and its buffers,
 * connection managers, UDP receiver, send context and request builders are built once, then put
 * into the service field. The provider is then activated, reset and started on a new thread. The
 * provider is also published through a static field, and the static SIPProvider.dialerRunning flag
 * is set.
 */
package app.background;

import android.content.Context;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.protocol.builder.AckRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.ByeRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.CancelRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.InfoRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.InviteRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.MessageRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.NotifyRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.OptionsRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.PayloadEncryptor;
import com.elvalio.itelmobiledialer.protocol.builder.ReferRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.RegisterRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.SubscribeRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.UpdateRequestBuilder;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SendContext;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.BuildInfo;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.RandomUtil;

import app.dns.SipConnectionManager;
import media.JitterBuffer;
import network.UdpReceiver;
import app.media.ProfileInstallerImpl;
import app.db.DialerStore;
import com.elvalio.itelmobiledialer.newMessaging.MessageDispatcher;

/**
 * Holds no state of its own apart from the two final fields, so a separate instance is created for
 * each action to be queued or run.
 */
public final class SipServiceTask implements Runnable {
    /**
     * Codes 0 to 4 select a specific case in run; every other value, negative ones included, falls
     * to the default case that builds and starts the provider.
     */
    public final int action;
    public final DialerService service;

    /**
     * Stores both arguments without checks, so a null service only fails later, when run reads one
     * of its fields.
     */
    public SipServiceTask(DialerService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (action) {
            // Only this case checks for a missing provider. Cases 1 to 4 dereference
            // service.sipProvider directly, so they must only run after a default-case run has created
            // it.
            case 0:
                SIPProvider current = service.sipProvider;
                if (current != null) {
                    // On a null provider this case returns without doing anything, so it can run
                    // before the provider has ever been built.
                    current.unregister();
                }
                return;
            case 1:
                // Passes request code 100 with a null argument straight to the provider.
                service.sipProvider.sendRequest(100, null);
                return;
            case 2:
                // The getString default is an empty string, so a missing TEMP_PIN entry sends ""
                // rather than null.
                service.sipProvider.sendRequest(101, service.preferences.getString("TEMP_PIN", ""));
                return;
            case 3:
                service.sipProvider.sendRequest(102, null);
                return;
            case 4:
                // With no saved values the status is "available" and the note is empty, so the
                // fallback below publishes "Available".
                String status = service.preferences.getString("presence_status", "available");
                String note = service.preferences.getString("presence_note", "");
                // A note the user saved is published unchanged; only an empty note is filled in
                // from the status. For example, status "busy" with note "" becomes "Busy", while
                // an unknown status such as "dnd" keeps the empty note.
                if (note.length() == 0) {
                    switch (status) {
                        case "available":
                            note = "Available";
                            break;
                        case "away":
                            note = "Away";
                            break;
                        case "busy":
                            note = "Busy";
                            break;
                        default:
                            break;
                    }
                }
                service.sipProvider.publishPresence(status, note);
                return;
            default:
                // Builds and wires up the SIP provider on first start
                if (service.sipProvider == null) {
                    // Every field is given an explicit starting value here, and nothing outside
                    // this block can see the object until it is stored in the service.
                    SIPProvider provider = new SIPProvider();
                    provider.registered = false;
                    provider.contact = new ByteArray(200);
                    provider.route = new ByteArray(200);
                    provider.username = new ByteArray(100);
                    provider.password = new ByteArray(100);
                    provider.localAddress = new ByteArray(20);
                    provider.fromTag = new ByteArray(50);
                    provider.toTag = new ByteArray(50);
                    provider.branch = new ByteArray(75);
                    provider.lastResponse = null;
                    provider.inCall = false;
                    provider.onHold = false;
                    provider.proxyUser = new ByteArray(50);
                    provider.proxyHost = new ByteArray(100);
                    provider.proxyIp = new ByteArray(15);
                    provider.proxyTag = new ByteArray(50);
                    provider.registrarUser = new ByteArray(50);
                    provider.registrarHost = new ByteArray(100);
                    provider.registrarIp = new ByteArray(15);
                    provider.registrarTag = new ByteArray(50);
                    provider.outboundUser = new ByteArray(50);
                    provider.outboundHost = new ByteArray(100);
                    provider.outboundIp = new ByteArray(15);
                    provider.outboundTag = new ByteArray(50);
                    provider.mediaUser = new ByteArray(50);
                    provider.mediaHost = new ByteArray(100);
                    provider.mediaIp = new ByteArray(15);
                    provider.mediaTag = new ByteArray(50);
                    provider.clientNonce = new ByteArray(16);
                    provider.retryCount = 0;
                    provider.callState = 0;
                    provider.authenticated = false;
                    // Concatenating with an empty string turns the random number into its decimal
                    // text for the session id.
                    provider.sessionId = "" + RandomUtil.randomNumber();
                    provider.cseq = 0;
                    provider.callId = new ByteArray(100);
                    provider.responseCode = new ByteArray(10);
                    provider.userAgent = "Lite-" + BuildInfo.versionName;
                    provider.activeCalls = 0;
                    provider.keepAliveCount = 0;
                    provider.messageBody = new ByteArray();
                    provider.lastKeepAliveTime = 0L;
                    provider.pendingRequests = 0;
                    provider.authorizationHeader = new ByteArray(130);
                    provider.proxyAuthorizationHeader = new ByteArray(130);
                    provider.realm = new ByteArray(35);
                    provider.authNonce = new ByteArray(35);
                    provider.opaque = new ByteArray(35);
                    provider.authResponse = new ByteArray(250);
                    provider.instanceTag = "c27e8997";
                    provider.rtpPort = 0;
                    provider.rtcpPort = 0;
                    provider.videoEnabled = false;
                    provider.codec = 0;
                    provider.balance = "";
                    provider.balanceText = new ByteArray(150);
                    provider.displayName = "";
                    provider.sdpBuffer = new ByteArray(500);
                    provider.accountId = "";
                    provider.localKey = new ByteArray(32);
                    provider.remoteKey = new ByteArray(32);
                    provider.keyBuffer = new ByteArray(256);
                    provider.selectedIndex = -1;
                    provider.audioMode = 1;
                    provider.sendMode = 1;
                    provider.receiveMode = 1;
                    provider.pendingInvite = null;
                    provider.pendingRegister = null;
                    provider.pendingSubscribe = null;
                    provider.pendingNotify = null;
                    provider.pendingMessage = null;
                    provider.pendingOptions = null;
                    provider.pendingBye = null;
                    provider.pendingCancel = null;
                    provider.pendingRefer = null;
                    provider.pendingInfo = null;
                    provider.pendingUpdate = null;
                    provider.pendingAck = null;
                    provider.pendingPublish = null;
                    provider.pendingPrack = null;
                    provider.pendingReinvite = null;
                    provider.messageFrom = new ByteArray(100);
                    provider.messageTo = new ByteArray(100);
                    provider.messageCallId = new ByteArray(100);
                    provider.messageTag = new ByteArray(100);
                    provider.messagePending = false;
                    provider.packetBuffer = new ByteArray(2000);
                    provider.ratePrefix = new ByteArray("Rate=");
                    // Records the wall-clock build time in milliseconds; it is set once here and
                    // not refreshed on later default-case runs.
                    provider.startTime = System.currentTimeMillis();
                    provider.shuttingDown = false;
                    provider.dialerService = service;
                    // The application context is used instead of the service itself, so the device
                    // id, the store and the provider's context are tied to the application's
                    // lifetime.
                    Context context = service.getApplicationContext();
                    provider.context = context;
                    String deviceId = RandomUtil.getDeviceId(context);
                    provider.deviceId = new ByteArray(deviceId);
                    provider.store = DialerStore.getInstance(context);
                    // The dispatcher is given provider.store, so the store assignment just above
                    // must come first or it would receive null.
                    provider.messageDispatcher = new MessageDispatcher(provider, provider.store);
                    // The two managers differ only in their constructor argument, 1 for the
                    // primary and 0 for the secondary. Both start with running false and hold a
                    // back reference to the provider.
                    SipConnectionManager primaryManager = new SipConnectionManager(1);
                    primaryManager.running = false;
                    primaryManager.provider = provider;
                    provider.primaryConnectionManager = primaryManager;
                    SipConnectionManager secondaryManager = new SipConnectionManager(0);
                    secondaryManager.running = false;
                    secondaryManager.provider = provider;
                    provider.secondaryConnectionManager = secondaryManager;
                    // The receiver gets its own fixed 2000-byte array and starts with running
                    // false; it also points back to the provider.
                    UdpReceiver receiver = new UdpReceiver(0);
                    receiver.running = false;
                    receiver.buffer = new byte[2000];
                    receiver.provider = provider;
                    provider.udpReceiver = receiver;
                    // The send context starts with an empty ByteArray, a zero pendingAck and a
                    // back reference to the provider.
                    SendContext sendContext = new SendContext();
                    sendContext.buffer = new ByteArray();
                    sendContext.pendingAck = 0;
                    sendContext.provider = provider;
                    provider.sendContext = sendContext;
                    provider.stunConnector = new StunConnector(provider);
                    // Replaces the userAgent assigned earlier in this block. The final value joins
                    // the useragent string resource, a dash, SIPProvider.getVersion() and the
                    // literal "/4.4.8".
                    provider.userAgent = service.getString(R.string.useragent) + "-" + SIPProvider.getVersion() + "/4.4.8";
                    // Publishes the provider through a static field, so code in that class can
                    // reach it without a reference to the service.
                    android.support.v4.media.session.SignallingState.provider = provider;
                    // Called after the static reference above is set, and once per provider build
                    // because the whole block is skipped later.
                    SIPProvider.init();
                    // Each builder type is created as a pair, a main instance and an alt instance.
                    // The options builders take 0 and the options reply builders take 1.
                    provider.registerBuilder = new RegisterRequestBuilder();
                    provider.altRegisterBuilder = new RegisterRequestBuilder();
                    provider.inviteBuilder = new InviteRequestBuilder();
                    provider.altInviteBuilder = new InviteRequestBuilder();
                    provider.optionsBuilder = new OptionsRequestBuilder(0);
                    provider.altOptionsBuilder = new OptionsRequestBuilder(0);
                    provider.profileInstaller = new ProfileInstallerImpl();
                    provider.altProfileInstaller = new ProfileInstallerImpl();
                    provider.subscribeBuilder = new SubscribeRequestBuilder();
                    provider.altSubscribeBuilder = new SubscribeRequestBuilder();
                    provider.updateBuilder = new UpdateRequestBuilder();
                    provider.altUpdateBuilder = new UpdateRequestBuilder();
                    provider.notifyBuilder = new NotifyRequestBuilder();
                    provider.altNotifyBuilder = new NotifyRequestBuilder();
                    provider.optionsReplyBuilder = new OptionsRequestBuilder(1);
                    provider.altOptionsReplyBuilder = new OptionsRequestBuilder(1);
                    // Both jitter buffers take the same arguments, 1 and false.
                    provider.jitterBuffer = new JitterBuffer(1, false);
                    provider.altJitterBuffer = new JitterBuffer(1, false);
                    provider.cancelBuilder = new CancelRequestBuilder();
                    provider.altCancelBuilder = new CancelRequestBuilder();
                    provider.byeBuilder = new ByeRequestBuilder();
                    provider.altByeBuilder = new ByeRequestBuilder();
                    provider.messageBuilder = new MessageRequestBuilder();
                    provider.altMessageBuilder = new MessageRequestBuilder();
                    provider.ackBuilder = new AckRequestBuilder();
                    provider.altAckBuilder = new AckRequestBuilder();
                    provider.referBuilder = new ReferRequestBuilder();
                    provider.altReferBuilder = new ReferRequestBuilder();
                    provider.infoBuilder = new InfoRequestBuilder();
                    provider.altInfoBuilder = new InfoRequestBuilder();
                    provider.payloadEncryptor = new PayloadEncryptor();
                    provider.altPayloadEncryptor = new PayloadEncryptor();
                    // The service field is set only after every part is wired. Code that reads
                    // service.sipProvider never sees a half-built provider from this path, and later
                    // runs skip the whole block.
                    service.sipProvider = provider;
                }
                // The field is read again here, so the code below handles both a provider built
                // just now and one left by an earlier run.
                SIPProvider sipProvider = service.sipProvider;
                // Holding the provider's monitor keeps this start-up sequence from interleaving
                // with other code that synchronizes on the same object.
                synchronized (sipProvider) {
                    // Activation, the static running flag and reset all happen before the thread
                    // starts, so the thread begins on a reset, active provider.
                    sipProvider.setActive(true);
                    SIPProvider.dialerRunning = true;
                    sipProvider.reset();
                    // This re-enters the monitor already held above. Java monitors are reentrant,
                    // so it does not block.
                    synchronized (sipProvider) {
                        // Each default-case run makes a new thread named "SipProvider" with the
                        // provider as its Runnable and keeps it in sipThread. Any thread from an
                        // earlier run is no longer held in that field.
                        sipProvider.sipThread = new Thread(sipProvider, "SipProvider");
                        sipProvider.sipThread.start();
                    }
                    // getStunInfo is called again for each list rather than stored. When it
                    // returns null, the four lists are simply left alone.
                    if (StunConnector.getStunInfo() != null) {
                        StunConnector.getStunInfo().accessNumbers.clear();
                        StunConnector.getStunInfo().languageId.clear();
                        StunConnector.getStunInfo().language.clear();
                        StunConnector.getStunInfo().country.clear();
                    }
                }
                return;
        }
    }
}
