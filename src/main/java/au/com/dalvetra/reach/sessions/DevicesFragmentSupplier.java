package au.com.dalvetra.reach.sessions;

import p3.a_2;

/** Deferred callbacks into {@link DevicesFragment}, selected by {@code kind}. */
public final class DevicesFragmentSupplier implements a_2 {
    @Override
    public final Object a() {
        // Any kind other than 0 and 1 runs refreshAfterUnlock, so an unknown kind never throws
        // here.
        return switch (kind) {
            case 0 -> DevicesFragment.runPromptUnlock(fragment);
            case 1 -> DevicesFragment.refreshFromLifecycle(fragment);
            default -> DevicesFragment.refreshAfterUnlock(fragment);
        };
    }


    /**
     * The kind must stay the one chosen for this fragment's callback.
     */
    public DevicesFragmentSupplier(DevicesFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }


    public final DevicesFragment fragment;

    public final int kind;
}
