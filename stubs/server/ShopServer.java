/*
 * Stand-in for the shop server (admin.shop.example, admin.example, api.example, ...), which can't be had here.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class ShopServer {
    private ShopServer() {
    }

    static void handle(HttpExchange ex) throws IOException {
        StubServers.reply(ex, 404, "application/json", "{\"message\":\"unknown path\"}");
    }
}
