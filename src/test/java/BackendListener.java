/*
 * Registered as a JUnit RunListener, it probes the port once per run and starts a server only when
 * nothing answers.
 */
import java.io.IOException;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in (stubs/Server.java) before the first test, outside any Robolectric
 * sandbox, unless a backend already listens on 127.0.0.1:443. The server it starts is kept in the
 * system property backend.server, where tests reach it across Robolectric's class loader.
 */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // A connection that opens means a server is already up, and try-with-resources closes the
        // probe.
        try (Socket running = new Socket("127.0.0.1", 443)) {
            return;
        } catch (IOException none) {
            System.getProperties().put("backend.server", Server.start());
        }
    }
}
