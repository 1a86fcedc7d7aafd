/*
 * One-argument function that combines a stored value with the call argument, chosen by kind:
 * comparing two domain rules, saving a device id, matching a domain string against a rule, or
 * passing a proxy log line to the VPN service.
 */
package au.com.dalvetra.reach;

import android.content.Context;

public final class BoundFunction implements kotlin.jvm.functions.Function1<Object, Object> {

    public final int kind;
    public final Object value;

    public BoundFunction(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object value) {
        // The stored value and the argument are cast per kind. Kind 1 and all kinds above 2 return
        // Unit, while kinds 0 and 2 return what the called method gives.
        switch (kind) {
            case 0:
                return DomainRulesActivity.sameDomain((DomainRule) this.value, (DomainRule) value);
            case 1:
                DeviceRegistration.INSTANCE.saveDeviceId((Context) this.value, (String) value);
                return kotlin.Unit.INSTANCE;
            case 2:
                return DomainRulesActivity.matchesDomain((String) this.value, (DomainRule) value);
            default:
                ((TYOVpnService) this.value).logProxyLine((String) value);
                return kotlin.Unit.INSTANCE;
        }
    }
}
