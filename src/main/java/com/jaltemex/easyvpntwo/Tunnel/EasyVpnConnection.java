package com.jaltemex.easyvpntwo.Tunnel;

import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.jaltemex.easyvpntwo.MyDatabaseHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One tunnel session with a VPN server, run on its own thread by EasyVpnService. It ends when
 * its thread is interrupted or the server closes the connection.
 *
 * <p>Wire format, over UDP (protocol 0) or TCP (protocol 1):
 * <ul>
 * <li>Message: over UDP one datagram each; over TCP each message is preceded by its length as
 * two bytes, big-endian. A message whose first byte is 0 is a control message, UTF-8 text after
 * that byte, lines of "key:value"; any other message is one IP packet.</li>
 * <li>TCP opening: the client sends "GET / HTTP/1.1", "Host: &lt;httpHost&gt;", "Upgrade:
 * tunnel" and an empty line (CRLF line ends); the server answers with an HTTP status line,
 * headers and an empty line, status 101 to go on. Framed messages follow.</li>
 * <li>Handshake: the client sends the control message "user:&lt;name&gt;", plus a line
 * "password:&lt;password&gt;" when it has one. The server answers with the tunnel's parameters,
 * "mtu:&lt;n&gt;", "address:&lt;ip&gt;/&lt;prefix&gt;", then any number of
 * "route:&lt;ip&gt;/&lt;prefix&gt;" and "dns:&lt;ip&gt;" lines, or with "error:&lt;reason&gt;".
 * Over UDP the request is sent again when no answer came within three seconds, three times at
 * most.</li>
 * </ul>
 */
public class EasyVpnConnection implements Runnable {

    /**
     * Told about the established interface and the bytes relayed each way.
     */
    public interface OnEstablishListener {
        void onEstablish(ParcelFileDescriptor tunInterface);

        void onByteIn(long in);

        void onByteOut(long out);
    }

    private static final int MAX_PACKET_SIZE = Short.MAX_VALUE;
    private static final int HANDSHAKE_TIMEOUT_MS = 3000;
    private static final int HANDSHAKE_ATTEMPTS = 3;

    private final VpnService mService;
    private final int mConnectionId;
    private final String mServerName;
    private final int mServerPort;
    private final int mProtocol;
    private final String mHttpHost;
    private final String mUserName;
    private final String mPassword;
    private final boolean mEnableSplit;
    private final List<String> mPackages;
    private PendingIntent mConfigureIntent;
    private OnEstablishListener mOnEstablishListener;

    public EasyVpnConnection(VpnService service, int connectionId, String server, int port, int protocol,
                             String httpHost, String userName, String password, boolean enableSplit,
                             List<String> packages) {
        mService = service;
        mConnectionId = connectionId;
        mServerName = server;
        mServerPort = port;
        mProtocol = protocol;
        mHttpHost = httpHost;
        mUserName = userName;
        mPassword = password;
        mEnableSplit = enableSplit;
        mPackages = packages;
    }

    public void setConfigureIntent(PendingIntent intent) {
        mConfigureIntent = intent;
    }

    public void setOnEstablishListener(OnEstablishListener listener) {
        mOnEstablishListener = listener;
    }

    @Override
    public void run() {
        String transport = mProtocol == 0 ? "UDP" : "TCP";
        log(0, "Connecting to " + mServerName + ":" + mServerPort + " over " + transport);
        ByteChannel channel = null;
        ParcelFileDescriptor tun = null;
        try {
            channel = mProtocol == 0 ? openUdp() : openTcp();
            String parameters = handshake(channel);
            tun = configure(parameters);
            log(0, "Tunnel established");
            mOnEstablishListener.onEstablish(tun);
            relay(channel, tun);
            log(0, "Server closed the tunnel");
        } catch (ClosedByInterruptException e) {
            log(0, "Tunnel stopped");
        } catch (Exception e) {
            log(1, "Connection failed: " + e.getMessage());
        } finally {
            close(channel);
            close(tun);
        }
    }

    private DatagramChannel openUdp() throws IOException {
        DatagramChannel channel = DatagramChannel.open();
        requireProtected(mService.protect(channel.socket()));
        channel.connect(new InetSocketAddress(mServerName, mServerPort));
        return channel;
    }

    private SocketChannel openTcp() throws IOException {
        SocketChannel channel = SocketChannel.open();
        requireProtected(mService.protect(channel.socket()));
        channel.connect(new InetSocketAddress(mServerName, mServerPort));
        String request = "GET / HTTP/1.1\r\nHost: " + mHttpHost + "\r\nUpgrade: tunnel\r\n\r\n";
        writeFully(channel, ByteBuffer.wrap(request.getBytes(StandardCharsets.UTF_8)));
        String head = readHttpHead(channel);
        String statusLine = head.split("\r\n", 2)[0];
        if (!statusLine.matches("HTTP/1\\.[01] 101( .*)?")) {
            throw new IOException("Server refused the tunnel: " + statusLine);
        }
        return channel;
    }

    private static void requireProtected(boolean isProtected) throws IOException {
        if (!isProtected) {
            throw new IOException("Cannot protect the tunnel socket");
        }
    }

    private String handshake(ByteChannel channel) throws IOException {
        String request = "user:" + mUserName + (mPassword != null ? "\npassword:" + mPassword : "");
        byte[] text = request.getBytes(StandardCharsets.UTF_8);
        ByteBuffer message = ByteBuffer.allocate(text.length + 1);
        message.put((byte) 0).put(text).flip();
        ByteBuffer answer = ByteBuffer.allocate(MAX_PACKET_SIZE);
        if (channel instanceof DatagramChannel) {
            DatagramSocket udp = ((DatagramChannel) channel).socket();
            DatagramPacket received = new DatagramPacket(answer.array(), answer.capacity());
            udp.setSoTimeout(HANDSHAKE_TIMEOUT_MS);
            for (int attempt = 1; ; attempt++) {
                channel.write(message.duplicate());
                try {
                    // Data packets that arrive before the answer are dropped.
                    do {
                        received.setLength(answer.capacity());
                        udp.receive(received);
                    } while (received.getLength() == 0 || answer.get(0) != 0);
                    break;
                } catch (SocketTimeoutException e) {
                    if (attempt == HANDSHAKE_ATTEMPTS) {
                        throw new IOException("No answer from the server");
                    }
                }
            }
            udp.setSoTimeout(0);
            answer.limit(received.getLength());
        } else {
            send(channel, message);
            do {
                answer.clear();
                if (!receive(channel, answer)) {
                    throw new IOException("Server closed the connection during the handshake");
                }
            } while (answer.limit() == 0 || answer.get(0) != 0);
        }
        answer.position(1);
        String parameters = StandardCharsets.UTF_8.decode(answer).toString().trim();
        if (parameters.startsWith("error:")) {
            throw new IOException("Server refused: " + parameters.substring("error:".length()));
        }
        return parameters;
    }

    private ParcelFileDescriptor configure(String parameters) throws IOException {
        VpnService.Builder builder = mService.new Builder();
        builder.setSession(mServerName).setConfigureIntent(mConfigureIntent).setBlocking(true);
        for (String line : parameters.split("\n")) {
            int colon = line.indexOf(':');
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            switch (key) {
                case "mtu":
                    builder.setMtu(Integer.parseInt(value));
                    break;
                case "address":
                    builder.addAddress(value.split("/")[0], Integer.parseInt(value.split("/")[1]));
                    break;
                case "route":
                    builder.addRoute(value.split("/")[0], Integer.parseInt(value.split("/")[1]));
                    break;
                case "dns":
                    builder.addDnsServer(value);
                    break;
                default:
                    log(0, "Ignored tunnel parameter " + key);
            }
        }
        if (mEnableSplit) {
            for (String packageName : mPackages) {
                if (packageName.isEmpty()) {
                    continue;
                }
                try {
                    builder.addAllowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    log(1, "App not installed, skipped: " + packageName);
                }
            }
        }
        ParcelFileDescriptor tun = builder.establish();
        if (tun == null) {
            throw new IOException("VPN permission not granted");
        }
        return tun;
    }

    /**
     * Packets from the interface go to the server on a second thread; this one carries the
     * server's packets to the interface until the server closes or the thread is interrupted.
     */
    private void relay(final ByteChannel channel, ParcelFileDescriptor tun) throws IOException {
        final FileInputStream in = new FileInputStream(tun.getFileDescriptor());
        Thread outgoing = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] packet = new byte[MAX_PACKET_SIZE];
                try {
                    while (true) {
                        int length = in.read(packet);
                        if (length > 0) {
                            send(channel, ByteBuffer.wrap(packet, 0, length));
                            mOnEstablishListener.onByteOut(length);
                        }
                    }
                } catch (IOException e) {
                    // the interface or the socket was closed: the session is over
                }
            }
        }, "EasyVpnOut-" + mConnectionId);
        outgoing.setDaemon(true);
        outgoing.start();

        FileOutputStream out = new FileOutputStream(tun.getFileDescriptor());
        ByteBuffer packet = ByteBuffer.allocate(MAX_PACKET_SIZE);
        while (true) {
            packet.clear();
            if (!receive(channel, packet)) {
                return;
            }
            if (packet.limit() > 0 && packet.get(0) != 0) {
                out.write(packet.array(), 0, packet.limit());
                mOnEstablishListener.onByteIn(packet.limit());
            }
        }
    }

    /** Sends one message; over TCP with its length in front. */
    private void send(ByteChannel channel, ByteBuffer message) throws IOException {
        if (channel instanceof SocketChannel) {
            ByteBuffer frame = ByteBuffer.allocate(2 + message.remaining());
            frame.putShort((short) message.remaining()).put(message).flip();
            writeFully(channel, frame);
        } else {
            channel.write(message);
        }
    }

    /**
     * Reads one message into buffer, flipped for reading. Returns false when the server closed
     * the connection.
     */
    private boolean receive(ByteChannel channel, ByteBuffer buffer) throws IOException {
        if (channel instanceof SocketChannel) {
            ByteBuffer length = ByteBuffer.allocate(2);
            if (!readFully(channel, length)) {
                return false;
            }
            buffer.limit(length.getShort(0) & 0xffff);
            if (!readFully(channel, buffer)) {
                return false;
            }
        } else {
            channel.read(buffer);
        }
        buffer.flip();
        return true;
    }

    private static boolean readFully(ByteChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                return false;
            }
        }
        return true;
    }

    private static void writeFully(ByteChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    private static String readHttpHead(ByteChannel channel) throws IOException {
        StringBuilder head = new StringBuilder();
        ByteBuffer one = ByteBuffer.allocate(1);
        while (head.indexOf("\r\n\r\n") < 0) {
            one.clear();
            if (!readFully(channel, one)) {
                throw new IOException("Server closed the connection");
            }
            head.append((char) one.get(0));
        }
        return head.toString();
    }

    private void log(int type, String text) {
        MyDatabaseHelper.getInstance(mService).addLog(type, "[" + mConnectionId + "] " + text);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
