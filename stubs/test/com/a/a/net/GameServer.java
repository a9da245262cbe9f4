// Stand-in for the game server (not to be had here), started by tests on 127.0.0.1. It speaks
// SessionClient's wire format and knows a player from any request the player's game sends (its
// sender, the application id) and from a registration, which it acknowledges. A redeemed code (CC)
// is acknowledged only when it is another known player's application id, and the reply then also
// carries AC with the reward the CC asked for. It adds to its next reply the messages a test gives
// it. Point the client at it through the endpoint: the argument of
// PurchaseStore.createInstance/initialize, or the stored setting WB_COMM_ENDPOINT.
package com.a.a.net;

import com.a.a.msg.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GameServer {

	protected HttpServer http;
	protected Set<String> players = new HashSet<String>();
	protected Vector<Message> outbox = new Vector<Message>();
	protected LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

	public GameServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String getEndpoint() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Sends the message with the next reply. */
	public void give(Message message) {
		outbox.add(message);
	}

	/** The next received message with this code, waiting up to 10 s; null if none came. */
	public Message take(String code) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		Message m;
		while ((m = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (code.equals(m.code)) {
				return m;
			}
		}
		return null;
	}

	public void stop() {
		http.stop(0);
	}

	protected void handle(HttpExchange exchange) throws IOException {
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		String sender = in.readUTF();
		players.add(sender);
		Vector<Message> messages = SessionClient.readMessages(in);
		Vector<Message> reply = new Vector<Message>();
		for (Message m : messages) {
			if ("REGISTER".equals(m.code)) {
				players.add(m.target);
				reply.add(new Message("ACK", m.target));
			} else if ("CC".equals(m.code) && players.contains(m.target) && !m.target.equals(sender)) {
				reply.add(new Message("ACK", m.target));
				reply.add(new Message("AC", m.target, m.params.toArray()));
			}
		}
		synchronized (outbox) {
			reply.addAll(outbox);
			outbox.clear();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SessionClient.writeMessages(new DataOutputStream(bytes), reply);
		exchange.sendResponseHeaders(200, bytes.size());
		exchange.getResponseBody().write(bytes.toByteArray());
		exchange.close();
		received.addAll(messages);
	}
}
