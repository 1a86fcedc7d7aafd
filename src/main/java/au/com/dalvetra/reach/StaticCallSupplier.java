/*
 * No-argument factory that returns a new object picked by index. Indexes 0 to 3 each build an
 * AuthRepository, indexes 4 to 7 build the Home, Gateways, Devices and Activity fragments, and any
 * other index builds an AccountFragment. Every call creates a new instance.
 */
package au.com.dalvetra.reach;

public final class StaticCallSupplier implements kotlin.jvm.functions.Function0<Object> {

    public final int index;

    public StaticCallSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                return new AuthRepository();
            case 1:
                return new AuthRepository();
            case 2:
                return new AuthRepository();
            case 3:
                return new AuthRepository();
            case 4:
                return new HomeFragment();
            case 5:
                return new GatewaysFragment();
            case 6:
                return new au.com.dalvetra.reach.sessions.DevicesFragment();
            case 7:
                return new ActivityFragment();
            default:
                return new AccountFragment();
        }
    }
}
