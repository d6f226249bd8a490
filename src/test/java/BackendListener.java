import java.io.IOException;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in (stubs/Server.java) before the first test, outside any Robolectric
 * sandbox, unless a backend already listens on 127.0.0.1:443.
 */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        try (Socket running = new Socket("127.0.0.1", 443)) {
            return;
        } catch (IOException none) {
            Server.start();
        }
    }
}
