/*
 * Sends a password-reminder request to the remind-password endpoint, holding a mail address and a
 * birth date as JSON, and reports the outcome to an optional RequestListener. The date parts are
 * zero-padded to fixed-width strings before sending. On failure the server's code, headers and
 * body are passed through unchanged, while success carries no data.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.request.JsonClient;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.util.Url;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordReminder {
    private static final String TAG = PasswordReminder.class.getSimpleName();

    public interface RequestListener {
        void onSuccess();
        void onFailure(int statusCode, HeaderIterator iter, String response);
    }

    public void request(String mail, int year, int month, int day , RequestListener listener) {
        JSONObject params = new JSONObject();

        try {
            params.put("target_user_mail", mail);

            JSONObject birth = new JSONObject();
            // Year is padded to four digits and month and day to two, so year 987, month 3, day 7
            // give "0987", "03" and "07"; a value wider than its width is kept whole.
            birth.put("year", String.format("%04d", year));
            birth.put("month", String.format("%02d", month));
            birth.put("day", String.format("%02d", day));
            params.put("birth", birth);
        }
        catch (JSONException e) {
            GLog.printStackTrace(TAG, e);
            // When a listener is set, a JSON build error is reported to it with status 0, no
            // headers and the exception message, and the request is not sent.
            if (listener != null) {
                listener.onFailure(0, null, e.getMessage());
                return;
            }
        }

        JsonClient client = new JsonClient();
        client.http(
            Url.getRemindPassword(),
            0x01,
            params.toString(),
            false,
            new OnResponseCallback<String>() {
                @Override
                public void onSuccess(
                        int code, HeaderIterator iter, String response) {
                    // With no listener the result is ignored; the request is still sent.
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFailure(int code, HeaderIterator iter, String response) {
                    if (listener != null) {
                        listener.onFailure(code, iter, response);
                    }
                }
            });
    }
}
