package au.com.dalvetra.reach;

public final class StaticCallSupplier implements p3.a_2 {

    public final int index;

    public StaticCallSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object a() {
        // Indexes 0–7 pick their factory. Any other value, negatives included, builds the account
        // fragment, so new cases must go above default.
        switch (index) {
            case 0:
                return AccountFragment.createRepository();
            case 1:
                return HomeFragment.createAuthRepository();
            case 2:
                return LoginActivity.createAuthRepository();
            case 3:
                return MainActivity.createAuthRepository();
            case 4:
                return MainActivity.createHomeFragment();
            case 5:
                return MainActivity.createGatewaysFragment();
            case 6:
                return MainActivity.createDevicesFragment();
            case 7:
                return MainActivity.createActivityFragment();
            default:
                return MainActivity.createAccountFragment();
        }
    }
}
