package cn.torrofen.actapp;

import cn.torrofen.actapp.server.ActServer;
import cn.torrofen.actapp.tools.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/** Runs the server's replacement in-process around each test. */
public abstract class ServerTest {
    protected ActServer server;

    @Before
    public void startServer() throws Exception {
        // The clock starts again with each test, but the last click's time is a static that stays:
        // without this a test's first click can fall within 500 ms of the last test's and be dropped.
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", -1L);
        server = ActServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
