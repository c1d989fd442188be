package com.seldeno.next.app.home;

import com.seldeno.next.stub.server.StubServer;

import java.io.IOException;

/** The backend stand-in, started once per test JVM; the program reaches it through api.host. */
public final class Backend {
    private static StubServer server;

    public static synchronized StubServer start() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("api.host", server.getBaseUrl());
        }
        return server;
    }
}
