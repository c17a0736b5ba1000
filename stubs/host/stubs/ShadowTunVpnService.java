// Host part for VpnService (stubs/): Robolectric's shadow protects only stream sockets; a datagram
// socket needs no protection on this host either, so protect(DatagramSocket) succeeds.
package stubs;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramSocket;

@Implements(VpnService.class)
public class ShadowTunVpnService extends ShadowVpnService {
    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }
}
