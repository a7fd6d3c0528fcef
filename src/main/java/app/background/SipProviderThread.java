/*
 * Thread that performs one call action on service.sipProvider, picked by taskType when run. Type 0
 * answers a pending call, type 1 ends the call, and any other value calls updateState(false).
 * Every branch does nothing when sipProvider is null.
 */
package app.background;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

public final class SipProviderThread extends Thread {
    
    public final DialerService service;
    public final int taskType;
    
    public SipProviderThread(DialerService dialerService, int type) {
        taskType=type;
        service=dialerService;
    }
    
    public final void run() {
        switch (taskType) {
            case 0:
                try {
                    if (service.sipProvider != null && service.sipProvider.pendingPacket != null) {
                        // If sendPacket throws, callState is not changed and neither callback
                        // runs. The order is: send, set the static state, then notify the
                        // provider, then its call controller.
                        service.sipProvider.sendPacket(service.sipProvider.pendingPacket);
                        SIPProvider.callState = CallState._200_OK;
                        service.sipProvider.onCallEstablished();
                        service.sipProvider.callController.onCallAnswered();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                if (service.sipProvider != null) {
                    service.sipProvider.endCall();
                    return;
                }
                return;
            default:
                // Reading the field once into a local keeps the null check and the call on the
                // same object, even if the service swaps sipProvider in the meantime.
                SIPProvider sipProvider = service.sipProvider;
                if (sipProvider != null) {
                    sipProvider.updateState(false);
                    return;
                }
                return;
        }
    }
}
