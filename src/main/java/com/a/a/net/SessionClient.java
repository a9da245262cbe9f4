/*
 * Sends batches of messages over HTTP and dispatches the replies. Callers create it with a device
 * config, set the listeners and call connect to build the URL. They then enqueue messages and
 * flush them with send, or use sendNow or receiveSync. The queue is shared between caller threads
 * under its own lock. In async mode one daemon worker runs the exchanges, so batches go out one
 * after another in the order they were posted. Every failed exchange goes through failed, which
 * reports it to the ChannelListener.
 */
package com.a.a.net;

import com.a.a.msg.Message;
import com.a.a.storage.BaseDeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connection to the game server. Queued messages go out in one HTTP POST to the endpoint, and the
 * messages of the reply are handed to the listeners: in async mode on a worker thread, in sync
 * mode before send returns.
 * 
 * Wire format, both ways: a request starts with the sender's application id (writeUTF); then a
 * message count and the messages, each as code, target, param count, params and fingerprint
 * (writeUTF), and the body length (-1 for none) and body. A message with a body is a data message.
 * An "ALERT" message carries an alert: its id as target, its category and values as params.
 */
public class SessionClient {

	/**
	 * Supplies the application id written at the start of every request and the storage that
	 * enqueue reads file bodies from.
	 */
	protected BaseDeviceInfo config;
	protected String endpoint;
	/**
	 * Null until connect succeeds. exchange opens it directly, so a send before connect or after
	 * disconnect throws inside exchange and ends in failed.
	 */
	protected URL url;
	protected ChannelListener listener;
	protected ResponseListener responseListener;
	protected Vector<Message> queue = new Vector<Message>();
	/**
	 * Only stored here and returned by the getter; no method in this class reads it otherwise.
	 */
	protected char fallbackChar;
	protected boolean async;
	/**
	 * Created on the first async post and kept for later posts.
	 */
	protected ExecutorService worker;

	public SessionClient(BaseDeviceInfo config, String endpoint) {
		this.config = config;
		this.endpoint = endpoint;
	}

	public BaseDeviceInfo getConfig() {
		return config;
	}

	public void setListener(ChannelListener listener) {
		this.listener = listener;
	}

	public void setResponseListener(ResponseListener listener) {
		this.responseListener = listener;
	}

	/**
	 * Uses this endpoint from now on.
	 */
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
		// A reset is needed because connect builds a URL only while url is null. Without it, the
		// old URL would stay in use.
		resetConnection();
	}

	public void connect() {
		try {
			if (url == null) {
				// A malformed endpoint throws MalformedURLException, an IOException, which is
				// printed here, and url stays null.
				url = new URL(endpoint);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		url = null;
	}

	/**
	 * Reconnects; queued messages stay queued.
	 */
	public void resetConnection() {
		disconnect();
		connect();
	}

	public void setFallbackChar(char c) {
		fallbackChar = c;
	}

	public char getFallbackChar() {
		return fallbackChar;
	}

	public void setAsyncMode() {
		async = true;
	}

	public void setSyncMode() {
		async = false;
	}

	/**
	 * A message that names a stored file takes the file's bytes now.
	 */
	public void enqueue(Message message) {
		if (message.file != null) {
			// The file is read at enqueue time, so later changes to the file are not sent.
			message.body = config.getStorage().readBytes(message.file);
		}
		queue.add(message);
	}

	/**
	 * Sends the queued messages.
	 */
	public void send() {
		// The queue is emptied before posting, so messages enqueued afterwards go in the next
		// batch.
		post(takeQueue());
	}

	/**
	 * Sends this message alone.
	 */
	public void sendNow(Message message) {
		Vector<Message> out = new Vector<Message>();
		out.add(message);
		post(out);
	}

	/**
	 * Sends the queued messages and returns the reply without handing it on; empty when the
	 * exchange fails.
	 */
	public Vector<Message> receiveSync() {
		try {
			// Runs on the calling thread whatever the async setting, and the replies bypass
			// handlePacket.
			return exchange(takeQueue());
		} catch (Exception e) {
			failed(e);
			return new Vector<Message>();
		}
	}

	public void handlePacket(Message m) {
		if ("ALERT".equals(m.code)) {
			if (responseListener != null) {
				// An ALERT needs at least one param, its category. The params after it are copied
				// into a new Vector as the values.
				responseListener.onResponse(m.target, m.params.elementAt(0), new Vector<String>(m.params.subList(1, m.params.size())));
			}
		} else if (listener != null) {
			if (m.body != null) {
				// A binary body still reaches the listener undamaged in binaryBody, even where its
				// UTF-8 decoding in strBody is not meaningful text.
				listener.handleDataMessage(m, new String(m.body, StandardCharsets.UTF_8), m.body, m.fingerprint);
			} else {
				listener.handleMessage(m);
			}
		}
	}

	protected Vector<Message> takeQueue() {
		// enqueue adds through Vector's own lock, which is the same object locked here, so no
		// message can slip in between the copy and the clear and be lost.
		synchronized (queue) {
			Vector<Message> out = new Vector<Message>(queue);
			queue.clear();
			return out;
		}
	}

	protected void post(final Vector<Message> out) {
		// In sync mode the exchange and the listener calls run on the caller's thread before post
		// returns.
		if (!async) {
			deliver(out);
			return;
		}
		// Locking this keeps two threads posting at once from creating two workers.
		synchronized (this) {
			if (worker == null) {
				worker = Executors.newSingleThreadExecutor(r -> {
					Thread t = new Thread(r, "session");
					// A daemon thread does not keep the process alive at exit.
					t.setDaemon(true);
					return t;
				});
			}
		}
		// The single thread runs posted batches one at a time in submission order.
		worker.execute(() -> deliver(out));
	}

	protected void deliver(Vector<Message> out) {
		Vector<Message> replies;
		try {
			replies = exchange(out);
		} catch (Exception e) {
			// On failure no replies are handled, and the listener hears only onStatusChanged.
			failed(e);
			return;
		}
		for (Message m : replies) {
			handlePacket(m);
		}
	}

	protected void failed(Exception e) {
		System.err.println("Server exchange failed: " + e);
		if (listener != null) {
			listener.onStatusChanged();
		}
	}

	protected Vector<Message> exchange(Vector<Message> out) throws IOException {
		// A new connection is opened for each exchange and closed in the finally block.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setDoOutput(true);
			// Connecting may take up to 10 seconds and each read up to 30 seconds before a
			// SocketTimeoutException ends the exchange.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			DataOutputStream request = new DataOutputStream(conn.getOutputStream());
			// writeUTF accepts strings up to 65535 encoded bytes, a limit that also applies to
			// every code, target, param and fingerprint below.
			request.writeUTF(config.getCache().getApplicationId());
			writeMessages(request, out);
			// Closing the request stream finishes the request body before the reply is read.
			request.close();
			DataInputStream reply = new DataInputStream(conn.getInputStream());
			Vector<Message> in = readMessages(reply);
			reply.close();
			return in;
		} finally {
			conn.disconnect();
		}
	}

	static void writeMessages(DataOutputStream out, Vector<Message> messages) throws IOException {
		out.writeInt(messages.size());
		for (Message m : messages) {
			out.writeUTF(m.code);
			// A null target or fingerprint is written as "". readMessages then reads "", not null,
			// so a round trip turns null into an empty string.
			out.writeUTF(m.target == null ? "" : m.target);
			out.writeInt(m.params.size());
			for (String p : m.params) {
				out.writeUTF(p);
			}
			out.writeUTF(m.fingerprint == null ? "" : m.fingerprint);
			// -1 means no body and 0 means an empty body, so the reader can tell the two apart.
			out.writeInt(m.body == null ? -1 : m.body.length);
			if (m.body != null) {
				out.write(m.body);
			}
		}
	}

	static Vector<Message> readMessages(DataInputStream in) throws IOException {
		Vector<Message> messages = new Vector<Message>();
		// A count of 0 or less gives an empty list.
		for (int n = in.readInt(); n > 0; n--) {
			Message m = new Message(in.readUTF(), in.readUTF());
			for (int p = in.readInt(); p > 0; p--) {
				m.params.add(in.readUTF());
			}
			m.fingerprint = in.readUTF();
			int length = in.readInt();
			// Any negative length is read as no body.
			if (length >= 0) {
				m.body = new byte[length];
				// readFully throws EOFException if the stream ends before the announced length.
				in.readFully(m.body);
			}
			messages.add(m);
		}
		return messages;
	}
}
