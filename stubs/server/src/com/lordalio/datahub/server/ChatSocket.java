/*
 * Part of the replacement for the DataHub server (a stand-in: the real server can't be had): its chat socket. One JSON
 * NotificationResultData per line, lines ending in CRLF. A line from a client is stored as a chat message and sent, as
 * stored, to every connected client.
 */
package com.lordalio.datahub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ChatSocket {
    private final ServerSocket _server;
    private final List<Socket> _clients = new CopyOnWriteArrayList<>();

    ChatSocket(int port) throws IOException {
        _server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        DataHubServer.daemon(this::accept, true);
    }

    private void accept() {
        while (!_server.isClosed()) {
            try {
                Socket client = _server.accept();
                _clients.add(client);
                DataHubServer.daemon(() -> read(client), true);
            } catch (IOException ex) {
                // closed by close()
            }
        }
    }

    private void read(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) {
                    continue;
                }
                String stored;
                try {
                    JsonObject message = JsonParser.parseString(line).getAsJsonObject();
                    synchronized (DataHubServer.LOCK) {
                        stored = DataHubServer.GSON.toJson(DataHubServer.store().addChat(message));
                    }
                } catch (RuntimeException ex) {
                    System.err.println("chat socket: not a message: " + line);
                    continue;
                }
                broadcast(stored);
            }
        } catch (IOException ex) {
            // the client went away
        } finally {
            drop(client);
        }
    }

    /** Sends one line (CRLF added) to every connected client. */
    void broadcast(String line) {
        byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.UTF_8);
        for (Socket client : _clients) {
            try {
                synchronized (client) {
                    client.getOutputStream().write(bytes);
                    client.getOutputStream().flush();
                }
            } catch (IOException ex) {
                drop(client);
            }
        }
    }

    private void drop(Socket client) {
        _clients.remove(client);
        try {
            client.close();
        } catch (IOException ignored) {
        }
    }

    void close() throws IOException {
        _server.close();
        _clients.forEach(this::drop);
    }
}
