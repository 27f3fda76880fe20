package com.dalleza;

import com.dalleza.utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One discovery session: a broadcast-enabled UDP socket that sends to the NAS discovery port and
 * hands every datagram it receives to the callback, until stopUDPSocket. The target address is
 * the system property com.dalleza.broadcast, by default the LAN broadcast address.
 */
public class UDPBroadcast {
    private static final String TAG = "UDPBroadcast";
    public static final int PORT = 8999;
    public static final String ADDRESS_SETTING = "com.dalleza.broadcast";

    private final DatagramSocket socket;
    private OnUDPReceiveCallbackBlock callback;

    private UDPBroadcast() throws IOException {
        socket = new DatagramSocket();
        socket.setBroadcast(true);
    }

    /**
     * A new session with its own socket, so a stopped one is never reused.
     */
    public static UDPBroadcast getUdpBuild() {
        try {
            return new UDPBroadcast();
        } catch (IOException e) {
            throw new IllegalStateException("no UDP socket", e);
        }
    }

    /**
     * Starts the receiving thread; it ends when the socket is closed.
     */
    public void setUdpReceiveCallback(OnUDPReceiveCallbackBlock callback) {
        this.callback = callback;
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                        UDPBroadcast.this.callback.OnParserComplete(packet);
                    } catch (IOException e) {
                        LogUtil.d(TAG, "receive stopped: " + e.getMessage());
                    }
                }
            }
        }, "udp-receive");
        receiver.setDaemon(true);
        receiver.start();
    }

    /**
     * Sends on another thread, as Android forbids network calls on the main one.
     */
    public void sendMessage(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = message.getBytes("UTF-8");
                    InetAddress target = InetAddress.getByName(System.getProperty(ADDRESS_SETTING, "255.255.255.255"));
                    socket.send(new DatagramPacket(data, data.length, target, PORT));
                } catch (IOException e) {
                    LogUtil.e(TAG, "send failed", e);
                }
            }
        }).start();
    }

    public void stopUDPSocket() {
        socket.close();
    }

    public interface OnUDPReceiveCallbackBlock {
        void OnParserComplete(DatagramPacket revPacket);
    }
}
