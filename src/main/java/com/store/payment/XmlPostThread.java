/*
 * Sends an XML body by HTTP POST on its own thread and reports the outcome to a Handler. The
 * caller sets the URL, body and message code, then starts the thread. run posts the request and
 * sends one Message: arg1 is the HTTP status, or a sentinel code on failure, and obj is the
 * response text.
 */
package com.store.payment;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

final class XmlPostThread extends Thread {

    private int messageWhat = -1;
    private String url = null;
    private String xmlBody = null;
    private Handler handler = null;

    XmlPostThread(Handler hdlr) {
        handler = hdlr;
    }

    void setMessageWhat(int mw) {
        messageWhat = mw;
    }

    void setUrl(String u) {
        url = u;
    }

    void setXmlBody(String xb) {
        xmlBody = xb;
    }

    @Override
    public void run() {

        // Without a URL or body the thread ends silently and the handler gets no message.
        if ((url == null) || (xmlBody == null)) {
            return;
        }

        // 30 second connection and read timeouts
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        Logger.log(url);
        HttpClient client = new DefaultHttpClient(params);
        HttpPost post = new HttpPost(url);

        post.setHeader("Content-Type", "text/xml");

        String content = "";
        // Each path through the try below assigns status; after a caught exception, content stays
        // empty.
        int status;

        try {
            Logger.log(xmlBody);

            // always encode the body as UTF-8
            StringEntity entity = new StringEntity(xmlBody, "UTF-8");

            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            status = response.getStatusLine().getStatusCode();
            // The status isn't checked here, so error responses still deliver their body text.
            content = EntityUtils.toString(response.getEntity());
            Logger.log(content);
        } catch (UnsupportedEncodingException uee) {
            status = 61187; // UnsupportedEncodingException
            Logger.logException(uee);
        } catch (ClientProtocolException cpe) {
            status = 61186; // ClientProtocolException
            Logger.logException(cpe);
        } catch (IOException ioe) {
            status = 61185; // IOException
            Logger.logException(ioe);
        }

        // arg2 is always 0, and with no handler the result is dropped after logging.
        if (handler != null) {
            Message msg = Message.obtain(handler, messageWhat, status, 0, content);
            handler.sendMessage(msg);
        }
    }
}
