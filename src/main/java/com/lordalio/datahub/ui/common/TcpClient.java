package com.lordalio.datahub.ui.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.lordalio.datahub.R;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.FcmNotificationData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat socket. It runs while the connection is open: every line the server sends (lines end
 * with CRLF) goes to the listeners on the main thread, and every message sent gets a CRLF added.
 */
public class TcpClient extends AsyncTask<Void, Void, Void> {
    private static final String LINE_END = "\r\n";

    public interface OnMessageReceived {
        void messageReceived(String message, FcmNotificationData data);

        void socketError(String errorMessage);
    }

    private final List<OnMessageReceived> _listeners = new CopyOnWriteArrayList<>();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private volatile Socket _socket;
    private volatile boolean _stopped;

    /**
     * Null until the connection is open, and again once it is stopped or lost.
     */
    public Socket getSocketInstance() {
        return _socket;
    }

    public void addListener(OnMessageReceived listener) {
        _listeners.add(listener);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = AppContext.getLoadedInstance();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(context.getString(R.string.chat_socket_host),
                    context.getResources().getInteger(R.integer.chat_socket_port)));
            _socket = socket;
            // A stop that came while connecting closes the socket here.
            if (_stopped)
                socket.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                final String message = line;
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnMessageReceived listener : _listeners)
                            listener.messageReceived(message, null);
                    }
                });
            }
        } catch (IOException e) {
            // Closing the socket in stopClientAsync ends the read with an exception too.
            if (!_stopped)
                reportError(e);
        } finally {
            _socket = null;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void sendMessageAsync(final byte[] message) {
        final Socket socket = _socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket == null)
                        throw new IOException("Socket is not connected");
                    OutputStream output = socket.getOutputStream();
                    synchronized (TcpClient.this) {
                        output.write(message);
                        output.write(LINE_END.getBytes(StandardCharsets.UTF_8));
                        output.flush();
                    }
                } catch (IOException e) {
                    reportError(e);
                }
            }
        }).start();
    }

    public void stopClientAsync() {
        _stopped = true;
        final Socket socket = _socket;
        _socket = null;
        if (socket == null)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void reportError(final IOException e) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceived listener : _listeners)
                    listener.socketError(String.valueOf(e.getMessage()));
            }
        });
    }
}
