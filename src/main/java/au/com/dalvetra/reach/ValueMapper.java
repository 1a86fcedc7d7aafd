package au.com.dalvetra.reach;

public final class ValueMapper implements kotlin.jvm.functions.Function1<Object, Object> {

    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        // Kinds 0 to 2 expect a DomainRule. Any other kind returns the value only when it is a
        // CoroutineDispatcher, and null otherwise.
        switch (kind) {
            case 0:
                return DomainRoutingKt.formatRule((DomainRule) value);
            case 1:
                return DomainRoutingKt.formatRule((DomainRule) value);
            case 2:
                return DomainRoutingKt.formatRule((DomainRule) value);
            default:
                kotlin.coroutines.CoroutineContext.Element element = (kotlin.coroutines.CoroutineContext.Element) value;
                return element instanceof kotlinx.coroutines.CoroutineDispatcher ? (kotlinx.coroutines.CoroutineDispatcher) element : null;
        }
    }
}
