/*
 * Registers a phone number by SMS pin. Pincode asks the server to send a pin, and an SMS_RECEIVED
 * broadcast built by sms carries the server's message to SmsReceiver. The pin the receiver reads
 * is then committed. Both listeners append to one results list, so its order shows that the send
 * answered before the commit. pack7 and sms build the raw PDU the receiver parses.
 */
package net.talveren.asdk.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.SdkTestSupport;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.storage.CookieStorage;

import org.apache.http.HeaderIterator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PincodeTest extends SdkTestSupport {
    private final List<String> results = new ArrayList<>();

    private final Pincode.RequestListener requestListener = new Pincode.RequestListener() {
        public void onSuccess() {
            results.add("sent");
        }

        public void onFailure(int statusCode, HeaderIterator iter, String response) {
            results.add("failed " + statusCode);
        }
    };

    private final Pincode.CommitListener commitListener = new Pincode.CommitListener() {
        public void onSuccess() {
            results.add("registered");
        }

        public void onFailure(int statusCode, HeaderIterator iter, String response) {
            results.add("failed " + statusCode);
        }
    };

    /** GSM 7-bit packing of plain ASCII letters, digits and ':'. */
    private static byte[] pack7(String text) {
        // Rounds 7 bits per character up to whole bytes: 2 characters take (14 + 7) / 8 = 2 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // The (byte) cast drops bits past the byte. A character starting at bit offset 2 or
            // more within its byte runs into the next one, and the right shift puts its remaining
            // high bits there. For i = 1 (bit 7), the lowest bit goes to the top of byte 0 and the
            // other six go to byte 1.
            out[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return out;
    }

    /** The SMS_RECEIVED broadcast of one SMS-DELIVER PDU from an alphanumeric sender. */
    private static Intent sms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // Rounds the sender's 7-bit length up to 4-bit units: "GREE" gives (28 + 3) / 4 = 7.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.writeBytes(pack7(sender));
        pdu.writeBytes(new byte[] {0x00, 0x00, 0x21, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00});
        // The length counts characters, since each one is one 7-bit unit in the packed body.
        pdu.write(body.length());
        pdu.writeBytes(pack7(body));
        return new Intent(SmsReceiver.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] {pdu.toByteArray()});
    }

    /** The pin sent by SMS is read from the message and commits the registration. */
    @Test
    public void registersByTheSmsPin() throws Exception {
        List<String> pins = new ArrayList<>();
        SmsReceiver receiver = new SmsReceiver(pin -> pins.add(pin));
        app.registerReceiver(receiver, receiver.getIntentFilter());
        // Too short to hold a pin: no pin, and the receiver goes on to read the next message.
        app.sendBroadcast(sms("GREE", "Hi"));

        new Pincode().requestSMS("JP", "09012345678", false, requestListener);
        await(() -> !results.isEmpty());
        // By now the looper has delivered the "Hi" message, so the receiver sees this one second.
        app.sendBroadcast(sms("GREE", server.sms("09012345678")));
        await(() -> !pins.isEmpty());
        new Pincode().commit("JP", "09012345678", pins.get(0), false, commitListener);
        // Two entries mean both the send and the commit have answered.
        await(() -> results.size() == 2);

        assertEquals(List.of("sent", "registered"), results);
        OAuthStorage storage = new OAuthStorage(app);
        assertNotNull(storage.getToken());
        assertNotNull(storage.getSecret());
        assertNotNull(storage.getUserId());
        assertTrue(Injector.getInstance(IAuthorizer.class).hasOAuthAccessToken());
        assertTrue(CookieStorage.getCookie().startsWith("gssid="));
    }
}
