/*
 * One-argument Kotlin function whose behaviour kind fixes, with captured holding the receiver.
 * Kind 0 passes a RemoteHost to a new-session prompt, 1 forwards bytes as terminal input, 2
 * formats a collection element, and any other kind appends a string line to an ArrayList.
 */
package au.com.dalvetra.reach.sessions;

import au.com.dalvetra.reach.sessions.devices.RemoteHost;

import kotlin.Unit;

import java.util.ArrayList;

public final class GenericFunction implements kotlin.jvm.functions.Function1<Object, Object> {
    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            case 0:
                // The argument must match the kind: a mismatched type fails here with
                // ClassCastException.
                RemoteHost host = (RemoteHost) p;

                ((DevicesFragment) captured).promptNewSession(host);
                return Unit.INSTANCE;
            case 1:
                byte[] input = (byte[]) p;

                ((TerminalActivity) captured).forwardInput(input);
                return Unit.INSTANCE;
            case 2:
                // Element formatter for a collection's string form; the collection itself prints as a placeholder.
                return (p == captured) ? "(this Collection)" : String.valueOf(p);
            default:
                String line = (String) p;

                // A null line throws before it is added, and the message names the parameter as
                // it.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "it");

                ((ArrayList) captured).add(line);

                return Unit.INSTANCE;
        }
    }


    public GenericFunction(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }


    public final int kind;

    public final Object captured;
}
