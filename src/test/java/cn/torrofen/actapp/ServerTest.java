package cn.torrofen.actapp;

import cn.torrofen.actapp.server.ActServer;

import org.junit.After;
import org.junit.Before;

/** Runs the server's replacement in-process around each test. */
public abstract class ServerTest {
    protected ActServer server;

    @Before
    public void startServer() throws Exception {
        server = ActServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
