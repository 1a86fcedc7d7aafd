/*
 * Wraps one DevicesFragment call as a no-argument Kotlin function so it can be passed as a
 * deferred callback. Invoking it runs the call that kind picks and returns Unit.
 */
package au.com.dalvetra.reach.sessions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Deferred callbacks into {@link DevicesFragment}, selected by {@code kind}. */
public final class DevicesFragmentSupplier implements Function0<Object> {
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0 -> fragment.promptUnlock();
            // Kind 1 and every other value both refresh after unlock, so only 0 prompts for
            // unlock.
            case 1 -> fragment.refreshAfterUnlock();
            default -> fragment.refreshAfterUnlock();
        }
        return Unit.INSTANCE;
    }


    public DevicesFragmentSupplier(DevicesFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }


    public final DevicesFragment fragment;

    public final int kind;
}
