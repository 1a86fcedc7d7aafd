package au.com.dalvetra.reach;

public final class ValueMapper implements p3.l_2 {

    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        // Kinds 0 to 2 expect a DomainRule. Any other kind returns the value only when it is a
        // y3.p_2, and null otherwise.
        switch (kind) {
            case 0:
                return DomainRoutingKt.describeRule((DomainRule) value);
            case 1:
                return TYOVpnService.formatRule((DomainRule) value);
            case 2:
                return TYOVpnService.describeRule((DomainRule) value);
            default:
                g3.f_2 element = (g3.f_2) value;
                return element instanceof y3.p_2 ? (y3.p_2) element : null;
        }
    }
}
