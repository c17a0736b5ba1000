// Stand-in for the VPN tunnel servers (stubs/): on each tunnel_port of stubs/servers.json, UDP and
// TCP on 127.0.0.1, it speaks EasyVpnConnection's wire format (see its javadoc), hands out an
// address from a small pool, then answers ICMP echo requests sent through the tunnel and drops
// every other packet. A real VPN server would forward them to the internet; that is not rebuilt.
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TunnelServer {
    static final int MTU = 1400;
    private static final int POOL_SIZE = 253;
    private final List<java.io.Closeable> sockets = new ArrayList<>();
    private int nextAddress;

    public void start(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        final DatagramSocket udp = new DatagramSocket(new InetSocketAddress(loopback, port));
        final ServerSocket tcp = new ServerSocket(port, 50, loopback);
        sockets.add(udp);
        sockets.add(tcp);
        daemon(new Runnable() {
            public void run() {
                serveUdp(udp);
            }
        });
        daemon(new Runnable() {
            public void run() {
                while (!tcp.isClosed()) {
                    try {
                        final Socket client = tcp.accept();
                        daemon(new Runnable() {
                            public void run() {
                                serveTcp(client);
                            }
                        });
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
    }

    public void stop() {
        for (java.io.Closeable socket : sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void serveUdp(DatagramSocket udp) {
        byte[] buffer = new byte[Short.MAX_VALUE];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] reply = answer(Arrays.copyOf(buffer, packet.getLength()));
                if (reply != null) {
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or one bad datagram
            }
        }
    }

    private void serveTcp(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                head.append((char) in.readUnsignedByte());
            }
            if (!head.toString().toLowerCase().contains("\r\nhost:")) {
                out.write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: tunnel\r\nConnection: Upgrade\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            while (true) {
                byte[] message = new byte[in.readUnsignedShort()];
                in.readFully(message);
                byte[] reply = answer(message);
                if (reply != null) {
                    synchronized (out) {
                        out.writeShort(reply.length);
                        out.write(reply);
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The reply to one message, or null for none. */
    private byte[] answer(byte[] message) {
        if (message.length == 0) {
            return null;
        }
        if (message[0] == 0) {
            String request = new String(message, 1, message.length - 1, StandardCharsets.UTF_8);
            if (!request.startsWith("user:")) {
                return control("error:handshake expected");
            }
            return control("mtu:" + MTU + "\naddress:" + nextAddress() + "/32\nroute:0.0.0.0/0\ndns:10.8.0.1");
        }
        return echoReply(message);
    }

    private synchronized String nextAddress() {
        nextAddress = nextAddress % POOL_SIZE + 1;
        return "10.8.0." + (nextAddress + 1);
    }

    private static byte[] control(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] message = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, message, 1, bytes.length);
        return message;
    }

    /** The echo reply to an IPv4 ICMP echo request, or null for any other packet. */
    static byte[] echoReply(byte[] packet) {
        if (packet.length < 20 || (packet[0] >> 4) != 4 || packet[9] != 1) {
            return null;
        }
        int headerLength = (packet[0] & 0x0f) * 4;
        int totalLength = ((packet[2] & 0xff) << 8) | (packet[3] & 0xff);
        if (totalLength > packet.length || totalLength < headerLength + 8 || packet[headerLength] != 8) {
            return null;
        }
        byte[] reply = Arrays.copyOf(packet, totalLength);
        System.arraycopy(packet, 16, reply, 12, 4);
        System.arraycopy(packet, 12, reply, 16, 4);
        reply[8] = 64;
        reply[headerLength] = 0;
        checksum(reply, 10, 0, headerLength);
        checksum(reply, headerLength + 2, headerLength, totalLength);
        return reply;
    }

    /** Writes at 'at' the internet checksum of bytes from..to, with 'at' counted as zero. */
    private static void checksum(byte[] b, int at, int from, int to) {
        b[at] = 0;
        b[at + 1] = 0;
        long sum = 0;
        for (int i = from; i < to; i += 2) {
            sum += ((b[i] & 0xff) << 8) | (i + 1 < to ? b[i + 1] & 0xff : 0);
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        b[at] = (byte) (~sum >> 8);
        b[at + 1] = (byte) ~sum;
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stub-tunnel");
        thread.setDaemon(true);
        thread.start();
    }
}
