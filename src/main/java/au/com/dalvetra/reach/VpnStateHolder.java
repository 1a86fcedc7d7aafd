package au.com.dalvetra.reach;

import d3.g;

import java.util.List;

/**
 * Shared, observable VPN state.
 */
public final class VpnStateHolder {

    /**
     * All fields are static, so every reader of INSTANCE sees the same state.
     */
    public static final VpnStateHolder INSTANCE = new VpnStateHolder();

    /** True while the VPN is running. */
    private static final B3.f_2 isRunning = B3.i_2.a(Boolean.FALSE);

    /** Upload speed. */
    private static final B3.f_2 speedUp = B3.i_2.a(0L);

    /** Download speed. */
    private static final B3.f_2 speedDown = B3.i_2.a(0L);

    /** Account info; null until set. */
    private static final B3.f_2 accountInfo = B3.i_2.a(null);

    /** Known gateways; empty at start. */
    private static final B3.f_2 gateways = B3.i_2.a(d3.p_2.c);

    /** Most recent log entries, newest first, at most 200. */
    private static final B3.f_2 logEntries = B3.i_2.a(d3.p_2.c);

    /**
     * The private constructor keeps INSTANCE the only instance.
     */
    private VpnStateHolder() {}

    public final B3.f_2 isRunning() {
        return isRunning;
    }

    public final B3.f_2 getSpeedUp() {
        return speedUp;
    }

    public final B3.f_2 getSpeedDown() {
        return speedDown;
    }

    public final B3.f_2 getAccountInfo() {
        return accountInfo;
    }

    public final B3.f_2 getGateways() {
        return gateways;
    }

    public final B3.f_2 getLogEntries() {
        return logEntries;
    }

    /** Prepends the entry and keeps the newest 200 entries. */
    public final void appendLog(LogEntry entry) {
        B3.f_2 logEntries = VpnStateHolder.logEntries;
        List<LogEntry> entryList = Q3.l_2.F(entry);
        B3.h state = (B3.h) logEntries;
        // Reads the current list and stores a newly built one; the existing list object is never
        // modified in place here.
        state.d(g.l0(g.j0(entryList, (Iterable) state.c()), 200));
    }

    /**
     * Resets both speeds to their initial 0; isRunning and the log are not touched.
     */
    public final void clearSpeed() {
        ((B3.h) speedUp).d(0L);
        ((B3.h) speedDown).d(0L);
    }
}
