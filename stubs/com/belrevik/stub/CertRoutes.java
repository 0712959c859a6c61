/* Stand-in server (see StubServer): the certificate server's endpoints. */
package com.belrevik.stub;

import com.sun.net.httpserver.HttpServer;

final class CertRoutes {

    static void install(HttpServer server) {
    }
}
