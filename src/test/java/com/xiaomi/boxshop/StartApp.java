package com.xiaomi.boxshop;

import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under its host: the stand-in server is up (ShopServerListener), the box
 * starts the app, then presses the remote keys named in -Dkeys one after another. After the start
 * and after each key it writes target/screens/NN.png and prints the activity on top and the
 * focused view. Run: mvn test -Dtest=StartApp -Dkeys="DPAD_DOWN ENTER"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Screen.TV)
public class StartApp {
    @Test
    public void run() throws Exception {
        Host host = Host.launch();
        report(host, 0, "start");
        // An unset or blank property splits to a single empty string, which the loop skips; runs
        // of spaces count as one separator.
        String[] keys = System.getProperty("keys", "").trim().split("\\s+");
        int n = 0;
        for (String key : keys) {
            if (key.isEmpty()) {
                continue;
            }
            // Names are given without the prefix: DPAD_DOWN becomes KEYCODE_DPAD_DOWN. An unknown
            // name stops the run before that key is pressed.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                throw new IllegalArgumentException("unknown key " + key);
            }
            host.press(code);
            report(host, ++n, key);
        }
    }

    private static void report(Host host, int n, String key) throws Exception {
        // Once the host reports the app exited there is nothing to capture, but the line is still
        // printed.
        if (!host.exited) {
            // %02d pads to two digits: the start is 00.png, the third key 03.png.
            host.screenshot(new File(String.format("target/screens/%02d.png", n)));
        }
        System.out.println(String.format("%02d %s: %s", n, key, host.describe()));
    }
}
