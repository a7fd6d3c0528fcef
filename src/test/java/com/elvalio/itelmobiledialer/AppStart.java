package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.StartUpActivtiy;
import com.elvalio.itelmobiledialer.topup.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import rechargeserver.RechargeServer;
import switchserver.DohServer;
import switchserver.SwitchServer;

/**
 * The app's start (README): starts the stand-ins of stubs/ on loopback and points the app's
 * settings at them, launches the launcher activity under Robolectric, prints what the screen
 * shows and saves a screenshot as target/screen.png. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        RechargeServer recharge = new RechargeServer(0, Paths.get("stubs/rechargeserver/data.txt"));
        SwitchServer voipSwitch = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        voipSwitch.start();
        // The recharge server credits accounts through the switch's credit method.
        recharge.switchAccounts = voipSwitch::credit;
        voipSwitch.serveSideChannel(voipSwitch.port());
        DohServer doh = new DohServer(0, voipSwitch.port(), "4711", "4712:110");
        doh.load("stubs/switchserver/operators.txt");
        try (StandIn topUp = new StandIn("topup_server.py");
             StandIn moneyTransfer = new StandIn("money_transfer_server.py")) {
            android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the values are in place before the activity starts
            // reading them.
            context.getSharedPreferences("MobileDialer", 0).edit()
                    .putString("topup_host", "127.0.0.1").putInt("topup_port", topUp.port)
                    .putString("money_transfer_host", "127.0.0.1").putInt("money_transfer_port", moneyTransfer.port)
                    .putString("recharge_url", "http://127.0.0.1:" + recharge.port() + "/recharge")
                    .putString("doh_url", doh.url()).commit();
            System.out.println("=== Stand-ins on 127.0.0.1: switch " + voipSwitch.port() + " (operator code 4711 over UDP, 4712 over TCP; DNS-over-HTTPS "
                    + doh.port() + "), top-up " + topUp.port
                    + ", money transfer " + moneyTransfer.port + ", recharge " + recharge.port());
            show();
        } finally {
            doh.stop();
            voipSwitch.close();
            recharge.stop();
        }
    }

    static void show() throws Exception {
        Activity activity = Robolectric.buildActivity(StartUpActivtiy.class).setup().get();
        // Idling the main looper runs posted start-up work, such as showing a dialog, before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("=== Screen: " + activity.getClass().getSimpleName());
        print(screen);
        // Width and height are kept at least 1 because createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("=== Dialog");
            print(dialogView);
            // Dims the screenshot with half-transparent black, then centres the dialog's view on
            // it.
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory; if target/ does not exist, the
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Screenshot: target/screen.png");
    }

    static void print(View view) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed, for example "  [Button] OK".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
