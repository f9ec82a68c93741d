package im.weshine.gif;

import org.junit.rules.ExternalResource;

import im.weshine.gif.stub.ApiServer;

/** The API stand-in for each test: started before it, stopped after it. */
public final class ApiStandIn extends ExternalResource {
    private ApiServer server;

    @Override
    protected void before() throws Exception {
        server = ApiServer.start();
    }

    @Override
    protected void after() {
        // JUnit runs this after each test, even a failed one, so no server outlives its test.
        server.stop();
    }

    ApiServer server() {
        return server;
    }
}
