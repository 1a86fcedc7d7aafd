package au.com.dalvetra.reach.sessions;

import au.com.dalvetra.reach.sessions.devices.RemoteHost;

import c3.j_2;

import java.util.ArrayList;

public final class GenericFunction implements p3.l_2 {
    @Override
    public final Object invoke(Object p) {
        // Each kind fixes the expected types of captured and p; a mismatch throws
        // ClassCastException.
        switch (kind) {
            case 0:
                RemoteHost host = (RemoteHost) p;

                return DevicesFragment.promptNewSessionFor((DevicesFragment) captured, host);
            case 1:
                byte[] input = (byte[]) p;

                return TerminalActivity.forwardInput((TerminalActivity) captured, input);
            case 2:
                // Element formatter for a collection's string form; the collection itself prints as a placeholder.
                return (p == captured) ? "(this Collection)" : String.valueOf(p);
            default:
                // Default case: p must be a String and captured an ArrayList that collects each
                // line.
                String line = (String) p;

                q3.h.e(line, "it");

                ((ArrayList) captured).add(line);

                return j_2.a;
        }
    }


    public GenericFunction(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }


    public final int kind;

    public final Object captured;
}
