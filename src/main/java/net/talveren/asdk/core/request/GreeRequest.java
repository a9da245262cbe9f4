/*
 * Builds and sends one HTTP request with HttpURLConnection. The builder methods set signing,
 * threading, headers and body, and request runs execute either inline or on a new thread. execute
 * attaches the cookie and headers, signs through the IAuthorizer from Injector and writes the
 * body. It then packs the status, headers and converted body into a ResponseHolder. Any exception
 * becomes onFailure with status 0; otherwise onResponse gets the holder, whatever the status code.
 */
package net.talveren.asdk.core.request;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.auth.IAuthorizer;
import net.talveren.asdk.core.storage.CookieStorage;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicListHeaderIterator;

/**
 * One HTTP request of the SDK. It carries the stored cookies, and is signed when oauth asks for
 * it. Redirects are not followed: a 3xx answer reaches the handler with its headers. Unless sync
 * is set, the request runs on its own thread and the handler is called on the main thread.
 */
public class GreeRequest {

    private final String mUrl;
    private final String mMethod;
    /**
     * The request is sent unsigned unless oauth is called.
     */
    private Constants.OAUTH_TYPE mOAuthType = Constants.OAUTH_TYPE._NONE;
    /**
     * When true, the request and the handler both run on the caller's thread. That thread must
     * then not be the main thread, since network calls are not allowed there.
     */
    private boolean mSync = false;
    /**
     * These headers are applied after the stored cookie, so a Cookie entry here replaces it.
     */
    private Map<String, String> mHeaders;
    private String mBody;

    public GreeRequest(String url, String method) {
        mUrl = url;
        mMethod = method;
    }

    public GreeRequest oauth(Constants.OAUTH_TYPE type) {
        mOAuthType = type;
        return this;
    }

    public GreeRequest sync(boolean sync) {
        mSync = sync;
        return this;
    }

    public GreeRequest headers(Map<String, String> headers) {
        mHeaders = headers;
        return this;
    }

    /**
     * A JSON body; null sends none.
     */
    public GreeRequest body(String json) {
        mBody = json;
        return this;
    }

    /**
     * The handler gets exactly one call. It is either onResponse with the holder, or onFailure
     * with status 0, no headers and the exception's text.
     */
    public void request(final StringConverter converter, final ResponseHandler<String> handler) {
        Runnable call = new Runnable() {
            public void run() {
                ResponseHolder<String> holder = null;
                Exception error = null;
                try {
                    holder = execute(converter);
                } catch (Exception e) {
                    error = e;
                }
                // The results are copied into finals so the reply runnable can capture them.
                final ResponseHolder<String> response = holder;
                final Exception failure = error;
                Runnable reply = new Runnable() {
                    public void run() {
                        if (failure == null) {
                            handler.onResponse(response);
                        } else {
                            handler.onFailure(0, null, failure, failure.toString());
                        }
                    }
                };
                if (mSync) {
                    reply.run();
                } else {
                    // The reply is posted to the main looper so handlers can update views.
                    new Handler(Looper.getMainLooper()).post(reply);
                }
            }
        };
        if (mSync) {
            call.run();
        } else {
            // Each request gets a new thread, and nothing limits how many run at once.
            new Thread(call).start();
        }
    }

    private ResponseHolder<String> execute(StringConverter converter) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            // A 3xx answer is returned as is, so the caller sees a 302 with its Location header.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(mMethod);
            String cookie = CookieStorage.getCookie();
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (mHeaders != null) {
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (mBody != null) {
                // These properties are set before signing and before getOutputStream, because they
                // cannot change once the connection starts.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            if (mOAuthType == Constants.OAUTH_TYPE._3_LEGGED) {
                // Signing comes after all headers and before the body is written, because signpost
                // adds its Authorization header to a connection that is not yet connected.
                Injector.getInstance(IAuthorizer.class).sign(connection);
            }
            if (mBody != null) {
                OutputStream out = connection.getOutputStream();
                out.write(mBody.getBytes("UTF-8"));
                out.close();
            }
            // If writing a body did not already send the request, this call sends it. Network
            // IOExceptions from here end in onFailure.
            int status = connection.getResponseCode();
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, so it is left out of
                // the headers.
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        headers.add(new BasicHeader(field.getKey(), value));
                    }
                }
            }
            // From status 400 up, the body is read from the error stream, because getInputStream
            // throws for those codes. For example, a 404 gives the error page's text, while a 302
            // reads the normal stream.
            String body = converter.convert(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            return new ResponseHolder<String>(status, new BasicListHeaderIterator(headers, null), body);
        } finally {
            // The connection is disconnected after the body is read, on success or failure alike.
            connection.disconnect();
        }
    }
}
