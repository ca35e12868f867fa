/*
 * Stand-in for the velverix SDK backend (api.nimbus.example, api.sdk-host.example, api.sdk-backend.example),
 * which can't be had here.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class SdkBackend {
    private SdkBackend() {
    }

    static void handle(HttpExchange ex) throws IOException {
        StubServers.reply(ex, 404, "application/json", "{\"message\":\"unknown path\"}");
    }
}
