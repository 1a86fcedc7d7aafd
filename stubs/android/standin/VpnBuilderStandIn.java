package standin;

import android.net.IpPrefix;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tunnel device behind VpnService.Builder, where Robolectric's host stops the
 * service's own code (application checks need the package service; establish() gives nothing):
 * records what the service set and hands it a pipe's descriptor as the interface. Registered as a
 * shadow in robolectric.properties; {@link #last} is what the latest establish() was built from.
 */
@Implements(VpnService.Builder.class)
public class VpnBuilderStandIn {
    /** What one tunnel was built with. */
    public static final class Tunnel {
        public final List<String> addresses = new ArrayList<>();
        public final List<String> routes = new ArrayList<>();
        public final List<String> excludedRoutes = new ArrayList<>();
        public final List<String> allowedApps = new ArrayList<>();
        public final List<String> disallowedApps = new ArrayList<>();
    }

    public static volatile Tunnel last;

    @RealObject private VpnService.Builder real;
    private final Tunnel building = new Tunnel();

    @Implementation
    protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
        building.addresses.add(address.getHostAddress() + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
        building.routes.add(address.getHostAddress() + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder excludeRoute(IpPrefix prefix) {
        building.excludedRoutes.add(prefix.getAddress().getHostAddress() + "/" + prefix.getPrefixLength());
        return real;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        building.allowedApps.add(packageName);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        building.disallowedApps.add(packageName);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        last = building;
        return ParcelFileDescriptor.createPipe()[0];
    }
}
