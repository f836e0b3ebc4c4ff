package shopstub;

import java.net.BindException;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Runs the stand-in shop server (ShopServer) for the length of a test run: surefire names this
 * listener, so the server starts before the first test and stops after the last.
 */
public class ShopServerListener extends RunListener {
    private ShopServer mServer;

    @Override
    public void testRunStarted(Description description) throws Exception {
        System.setProperty("java.awt.headless", "true");
        try {
            mServer = ShopServer.create();
            mServer.start();
        } catch (BindException e) {
            // another run's stand-in already serves the port; the tests talk to that one
            System.err.println("shopstub: port in use, not starting the stand-in: " + e.getMessage());
        }
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
    }
}
