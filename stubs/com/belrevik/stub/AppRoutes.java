/* Stand-in server (see StubServer): the app's pages and endpoints. */
package com.belrevik.stub;

import com.sun.net.httpserver.HttpServer;

final class AppRoutes {

    static void install(HttpServer server) {
    }
}
