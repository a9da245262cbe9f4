/*
 * Runs small scripts through Interpreter: parse turns the source into a tree, and execute gives
 * the value of the last statement in the outer block. Plain variables stay in the interpreter
 * after a run. Names written with @ are saved in the device cache, where another AndroidDeviceInfo
 * or Interpreter on the same app can read them. import loads a script from device storage, and
 * http_get fetches text from a URL. The second test pins down precedence, unary operators, loops
 * and how unset names compare.
 */
package com.app.core.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.a.a.storage.AndroidDeviceInfo;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterpreterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Parse and execute in one step; a source that fails to parse gives null here, as the last
     * check shows.
     */
    private static Object run(Interpreter interp, String src) {
        return interp.execute(interp.parse(src));
    }

    @Test
    public void runsProgramsWithStoredVariablesLibrariesAndHttp() throws Exception {
        AndroidDeviceInfo info = new AndroidDeviceInfo(app, "PZOMBIE");
        Interpreter interp = new Interpreter(info);
        // i runs from 1 to 4, so total is 1 + 4 + 9 + 16 = 30, which is above 20, and "big:" + 30
        // concatenates to "big:30".
        assertEquals("big:30", run(interp, "{ total = 0; i = 1;"
                + " while (i <= 4) { sq = i * i; total = total + sq; i = i + 1; }"
                + " if (total > 20) { msg = \"big:\" + total; } else { msg = \"small\"; } msg; }"));
        // Numbers stay integers: total reads back as Integer 30.
        assertEquals(30, interp.getVariable("total"));

        // The library is written to device storage under the path that import uses, and area
        // becomes callable in the importing script.
        info.getStorage().writeBytes("lib/geo.mm", "{ function area(w, h) { w * h; } }".getBytes("UTF-8"));
        run(interp, "{ import(\"lib/geo.mm\"); @best = area(3, 4) + 1; }");
        // 3 * 4 + 1 = 13, kept as the string "13" in the cache and read back the same way by a new
        // Interpreter.
        assertEquals("13", new AndroidDeviceInfo(app, "PZOMBIE").getCache().getString("best"));
        assertEquals("13", run(new Interpreter(info), "{ @best; }"));

        // Port 0 lets the system pick a free port, which is read back with getAddress; the handler
        // answers every path with the same body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "zombies: 7".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/count";
            // http_get yields the response body as a string.
            assertEquals("zombies: 7", run(interp, "{ http_get(\"" + url + "\"); }"));
        } finally {
            server.stop(0);
        }

        // substring with these arguments yields null.
        assertNull(run(interp, "{ substring(5, 1); }"));
    }

    @Test
    public void loopsUnaryOperatorsComparisonsAndPrecedence() throws Exception {
        Interpreter interp = new Interpreter(new AndroidDeviceInfo(app, "PZOMBIE"));
        assertEquals(3, run(interp, "{ i = 0; do { i = i + 1; } while (i < 3); i; }"));
        // x++ yields the new value: 5 becomes 6.
        assertEquals(6, run(interp, "{ x = 5; x++; }"));
        assertEquals(5, run(interp, "{ f = false; g = !f; 5; }"));
        assertEquals("yes", run(interp, "{ f = false; if (!f) { r = \"yes\"; } else { r = \"no\"; } r; }"));
        // An unset name is unequal to 7 and to 3, and ! applied to it is true.
        assertEquals(false, run(interp, "{ unset == 7; }"));
        // Multiplication binds first: 21 + 3*3 = 30, 10 - 3*3 = 1, and 3 - (-2*2) = 7, with the
        // unary minus on the 2.
        assertEquals(30, run(interp, "{ i = 3; t = 21; t = t + i * i; }"));
        assertEquals(1, run(interp, "{ t = 10 - (1 + 2) * 3; }"));
        assertEquals(true, run(interp, "{ (1 + 2) == 3; }"));
        assertEquals(true, run(interp, "{ 1 + 2 == 3 && 2 * 3 > 5; }"));
        // ! binds tighter than &&, so this reads as true && false.
        assertEquals(false, run(interp, "{ !false && false; }"));
        assertEquals(7, run(interp, "{ x = 3 - -2 * 2; }"));
        assertEquals(7, run(interp, "{ x = 5; x++; x++; x; }"));
        assertEquals(true, run(interp, "{ unset != 3; }"));
        assertEquals(true, run(interp, "{ !unset; }"));
        // The block comment between a and + is skipped.
        assertEquals(3, run(interp, "{ a = 2; b = a /* half */ + 1; b; }"));
        // An empty if body is allowed, and execution goes on to x = 5.
        assertEquals(5, run(interp, "{ x = 1; if (x == 2) {} x = 5; x; }"));
        // The ^ operator is kept in the tree as a node whose value is "^".
        assertEquals("^", interp.parse("{ 2 ^ 3; }").getChild(0).value);
        assertNull(run(interp, "{ function f(a }"));
    }
}
