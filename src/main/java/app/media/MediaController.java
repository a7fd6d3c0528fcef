package app.media;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.DatagramSocket;
import java.net.SocketAddress;

/**
 * A call's media: the shared player, the handler the receiver threads feed, the microphone sender
 * and the audio routing. The engine builds it and starts the media when the call connects; its
 * receiver thread hands each datagram to {@link #handler}.
 */
public final class MediaController {
    public final SIPProvider provider;
    public final AudioRouter audioRouter;
    public AudioPlaybackThread player;
    public RtpMediaHandler handler;

    public MediaController(SIPProvider provider) {
        this.provider = provider;
        this.audioRouter = new AudioRouter(provider.context);
    }

    /** Starts playing what the handler is fed and sending the microphone to remote over socket. */
    public void startMedia(DatagramSocket socket, SocketAddress remote) {
        player = AudioPlaybackThread.getInstance(provider);
        player.jitterQueue.clear();
        AudioPlaybackThread.lastSequence = -1;
        handler = new RtpMediaHandler(player);
        audioRouter.startCall();
        provider.mediaSender = new MediaDataSender(socket, remote);
        provider.mediaSender.start();
    }

    public void stopMedia() {
        if (provider.mediaSender != null) {
            provider.mediaSender.stopSending();
        }
        audioRouter.endCall();
    }
}
