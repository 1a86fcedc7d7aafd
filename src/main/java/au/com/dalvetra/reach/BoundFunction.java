package au.com.dalvetra.reach;

import android.content.Context;

public final class BoundFunction implements p3.l_2 {

    public final int kind;
    public final Object value;

    public BoundFunction(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object value) {
        // The bound value is the first argument and invoke's argument the second. The parameter
        // hides the field, hence this.value. kind fixes both types.
        switch (kind) {
            case 0:
                return DomainRulesActivity.RulesAdapter.sameDomain((DomainRule) this.value, (DomainRule) value);
            case 1:
                // kind 1 binds a Context and receives the id String.
                return DeviceRegistration.saveDeviceId((Context) this.value, (String) value);
            case 2:
                return DomainRulesActivity.matchesDomain((String) this.value, (DomainRule) value);
            default:
                return TYOVpnService.logProxyLine((TYOVpnService) this.value, (String) value);
        }
    }
}
