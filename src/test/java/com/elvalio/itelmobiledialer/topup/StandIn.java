package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A stand-in server of stubs/ run as a subprocess on a free loopback port. */
public final class StandIn implements AutoCloseable {
    public final Process process;
    public final int port;

    public StandIn(String script, String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "python3";
        command[1] = "stubs/" + script;
        command[2] = "--port";
        command[3] = "0";
        System.arraycopy(args, 0, command, 4, args.length);
        this.process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        this.port = Integer.parseInt(line.substring("PORT ".length()).trim());
    }

    /** Points the app's server setting (MobileDialer preferences) at this stand-in. */
    public void configure(Context context, String prefix, String user, String password) {
        context.getSharedPreferences("MobileDialer", 0).edit()
                .putString(prefix + "_host", "127.0.0.1").putInt(prefix + "_port", port)
                .putString("username", user).putString("password", password).commit();
    }

    /** Runs the main looper (and its clock) until the condition holds, at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Override
    public void close() {
        process.destroy();
    }
}
