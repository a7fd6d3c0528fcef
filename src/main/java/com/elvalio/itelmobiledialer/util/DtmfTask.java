/*
 * Plays one DTMF tone for 150 ms on the DTMF stream at volume 80 of 100, on whichever thread runs
 * it.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Plays one local DTMF key tone (ToneGenerator codes: 0-9, 10 for '*', 11 for '#'). */
public class DtmfTask implements Runnable {
    public final RechargeUtil owner;
    public final int toneCode;
    public final int kind;

    public DtmfTask(RechargeUtil owner, int toneCode, int kind) {
        this.owner = owner;
        this.toneCode = toneCode;
        this.kind = kind;
    }

    @Override
    public void run() {
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
        tone.startTone(toneCode, 150);
        try {
            // startTone returns at once, so the sleep keeps release from cutting the tone short.
            // An interrupt ends the tone early.
            Thread.sleep(150);
        } catch (InterruptedException ignored) {
        }
        tone.release();
    }
}
