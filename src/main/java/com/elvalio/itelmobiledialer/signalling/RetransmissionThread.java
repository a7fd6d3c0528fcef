/*
 * Resends one pending signalling packet through a SIPProvider. submit copies a packet into
 * pending, starts the thread on first use and wakes it. The loop sends pending up to six times
 * (retryCount 0 to 5) until reset empties it. reset clears pending only when its state argument
 * equals the current state. After six unanswered sends in a non-DISCONNECT state,
 * onRetransmissionFailed is called and the thread waits for the next submit.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.ByteArray;

public final class RetransmissionThread extends Thread {

	public SIPProvider provider;
	public ByteArray pending;
	public ByteArray sending;

	public volatile int retryCount;
	public boolean running;
	public RetransmissionState state;

	

	public final void reset(RetransmissionState requestState) {
		if(state == requestState)
		{
			this.pending.reset();
			this.retryCount = 0;
		}
		
	}

	public final void submit(ByteArray packet,
			RetransmissionState requestState) {

		try {
			retryCount = 0;
			// isAlive is tested again under the lock so concurrent submits start the thread once;
			// start on a finished thread throws, which is printed.
			if (!this.isAlive()) {
				synchronized (this) {
					if (!this.isAlive()) {
						try {
							running = true;
							this.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			state = requestState;
			
			pending.copy(packet);
			
			synchronized (this) {
				this.notify();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				if (!pending.isEmpty() && retryCount <= 5) {
					sending.copy(pending);
					provider.sendPacket(provider.signalingSocket, sending);
					retryCount++;

					synchronized (this) {
						// The wait between tries is 2 s for extensions starting with 5, 200 ms for
						// DISCONNECT and 1 s otherwise; submit's notify cuts it short.
						if (StunConnector.getStunInfo().getCurrentSignalingExtension().startsWith("5"))
							this.wait(2000);
						else if (state == RetransmissionState.DISCONNECT) // disconnect
						{
							wait(200);
						} else {
							this.wait(1000);
						}
					}
					continue;
				}

				// retries exhausted
				if (retryCount > 5 && state != RetransmissionState.DISCONNECT) {
					provider.onRetransmissionFailed();
				}

				synchronized (this) {
					// A packet submitted since the check above is sent, not waited past.
					if (pending.isEmpty() || retryCount > 5)
						this.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
