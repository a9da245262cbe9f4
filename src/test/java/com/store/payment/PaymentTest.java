/*
 * Covers the payment side: the registry that maps method keys to payment methods, the prepaid
 * card's input form, and XmlPostThread, which posts XML on its own thread and reports back through
 * an Android Handler. Each report is a Message whose what is the tag given to the thread and whose
 * arg1 is the HTTP status or a fixed failure code; its obj holds the reply text.
 */
package com.store.payment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** Each key gives its one method; the prepaid card's form hands the payment on. */
    @Test
    public void aMethodComesByItsKeyAndHandsThePaymentOn() {
        PaymentMethodRegistry registry = PaymentMethodRegistry.getInstance();
        assertTrue(registry.getMethod("CreditCard") instanceof CreditCardMethod);
        assertTrue(registry.getMethod("CyberCash") instanceof CyberCashMethod);
        assertTrue(registry.getMethod("MicroPurchase") instanceof MicroPurchaseMethod);
        assertNull(registry.getMethod("Gold"));
        PaymentMethod prepaid = registry.getMethod("PrepaidCard");
        // Both calls return the same object, so anything set on it is shared with every other
        // caller of the registry.
        assertSame(prepaid, registry.getMethod("PrepaidCard"));

        PaymentInfo info = new PaymentInfo();
        prepaid.setInfo(info);
        prepaid.setItemType(2);
        prepaid.setDescription("500 zcash");
        prepaid.setAmount(4.99);
        prepaid.setCode("Z500");
        // The form's children are read by position: the number field, the pin field, and then the
        // button. Clicking the button copies both fields and the values set above into info.
        LinearLayout form = (LinearLayout) prepaid.createView(RuntimeEnvironment.getApplication());
        ((EditText) form.getChildAt(0)).setText("1111-2222");
        ((EditText) form.getChildAt(1)).setText("9876");
        form.getChildAt(2).performClick();
        assertEquals("1111-2222", info.number);
        assertEquals("9876", info.pin);
        assertEquals("Z500", info.code);
        assertEquals(4.99, info.amount, 0);
        assertEquals(2, info.itemType);
        assertEquals("500 zcash", info.description);
    }

    /**
     * join waits for the post to finish. Idling the main looper then delivers the messages the
     * thread posted. Each message is copied because the looper recycles it once handleMessage
     * returns.
     */
    private List<Message> post(String url, String xml) throws Exception {
        final List<Message> received = new ArrayList<Message>();
        XmlPostThread thread = new XmlPostThread(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        });
        thread.setUrl(url);
        thread.setXmlBody(xml);
        thread.setMessageWhat(7);
        thread.start();
        thread.join();
        shadowOf(getMainLooper()).idle();
        return received;
    }

    /** The XML is posted and the answer handed on; a failed connection gives the local code. */
    @Test
    public void xmlIsPostedAndTheAnswerOrTheFailureHandedOn() throws Exception {
        // Port 0 lets the system choose a free port. The reply wraps the request body and its
        // Content-Type, so the test can see what was sent and that the answer is handed on
        // unchanged.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = ("<r type=\"" + exchange.getRequestHeaders().getFirst("Content-Type") + "\">" + request + "</r>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(202, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
        List<Message> answers = post(url, "<login>café</login>");
        server.stop(0);
        assertEquals(1, answers.size());
        assertEquals(7, answers.get(0).what);
        assertEquals(202, answers.get(0).arg1);
        assertEquals("<r type=\"text/xml\"><login>café</login></r>", answers.get(0).obj);

        // The server has been stopped by now, so this post fails and the handler gets the fixed
        // code with an empty body.
        answers = post(url, "<login/>");
        assertEquals(61185, answers.get(0).arg1);
        assertEquals("", answers.get(0).obj);
    }
}
