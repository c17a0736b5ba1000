// Stand-in for the device's tun interface (stubs/): Robolectric has no VpnService.Builder, so this
// shadow records what the app configures and establish() returns a ParcelFileDescriptor over one
// end of a pair of connected loopback datagram channels; the other end (Tun.peer) is the host's
// side of the interface, one IP packet a datagram. Like the system, it reports the VPN network
// as connected once established.
package stubs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** What one established interface was configured with, and the host's end of it. */
    public static class Tun {
        public String session;
        public int mtu;
        public final List<String> addresses = new ArrayList<>();
        public final List<String> routes = new ArrayList<>();
        public final List<String> dnsServers = new ArrayList<>();
        public final List<String> allowedApplications = new ArrayList<>();
        public DatagramChannel peer;
    }

    /** The interface established last, or null. */
    public static volatile Tun last;

    @RealObject
    private VpnService.Builder self;
    private final Tun tun = new Tun();

    @Implementation
    protected VpnService.Builder setSession(String session) {
        tun.session = session;
        return self;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        tun.mtu = mtu;
        return self;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        tun.addresses.add(address + "/" + prefixLength);
        return self;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        tun.routes.add(address + "/" + prefixLength);
        return self;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        tun.dnsServers.add(address);
        return self;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        tun.allowedApplications.add(packageName);
        return self;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        DatagramChannel app = DatagramChannel.open().bind(new InetSocketAddress(loopback, 0));
        tun.peer = DatagramChannel.open().bind(new InetSocketAddress(loopback, 0));
        app.connect(tun.peer.getLocalAddress());
        tun.peer.connect(app.getLocalAddress());
        FileDescriptor fd = (FileDescriptor) Class.forName("sun.nio.ch.SelChImpl").getMethod("getFD").invoke(app);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        last = tun;
        return new ParcelFileDescriptor(fd);
    }
}
