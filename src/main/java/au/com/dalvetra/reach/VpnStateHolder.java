/*
 * Process-wide holder of mutable state flows that share VPN status: a running flag, upload and
 * download speeds, account info, the gateway list and a bounded log. The flows are static fields,
 * and the instance getters return those same objects, so callers going through INSTANCE and static
 * callers see one shared state. appendLog and clearSpeed write with setValue and replace whole
 * values rather than changing lists in place.
 */
package au.com.dalvetra.reach;

import kotlinx.coroutines.flow.MutableStateFlow;

import java.util.List;

/**
 * Shared, observable VPN state.
 */
public final class VpnStateHolder {

    public static final VpnStateHolder INSTANCE = new VpnStateHolder();

    /** True while the VPN is running. */
    public static final MutableStateFlow<Boolean> isRunning = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(Boolean.FALSE);

    /** Upload speed. */
    public static final MutableStateFlow<Long> speedUp = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(0L);

    /** Download speed. */
    public static final MutableStateFlow<Long> speedDown = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(0L);

    /** Account info; null until set. */
    public static final MutableStateFlow<ReachKeyInfo> accountInfo = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(null);

    /** Known gateways; empty at start. */
    public static final MutableStateFlow<List<GatewayInfo>> gateways = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(kotlin.collections.CollectionsKt.emptyList());

    /** Most recent log entries, newest first, at most 200. */
    public static final MutableStateFlow<List<LogEntry>> logEntries = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(kotlin.collections.CollectionsKt.emptyList());

    /**
     * Private, so INSTANCE is the only instance; all state lives in the static fields.
     */
    private VpnStateHolder() {}

    /**
     * Returns the flow itself, not a snapshot. RulesFragment reads getValue() here to decide
     * whether to restart the VPN.
     */
    public final MutableStateFlow<Boolean> isRunning() {
        return isRunning;
    }

    public final MutableStateFlow<Long> getSpeedUp() {
        return speedUp;
    }

    public final MutableStateFlow<Long> getSpeedDown() {
        return speedDown;
    }

    public final MutableStateFlow<ReachKeyInfo> getAccountInfo() {
        return accountInfo;
    }

    public final MutableStateFlow<List<GatewayInfo>> getGateways() {
        return gateways;
    }

    public final MutableStateFlow<List<LogEntry>> getLogEntries() {
        return logEntries;
    }

    /** Prepends the entry and keeps the newest 200 entries. */
    public static void appendLog(LogEntry entry) {
        // Builds a new list each time: the entry, then the current list, cut to 200. With 200
        // entries already stored, the oldest one drops off, and collectors receive a fresh list.
        List<LogEntry> entryList = kotlin.collections.CollectionsKt.listOf(entry);
        logEntries.setValue(kotlin.collections.CollectionsKt.take(kotlin.collections.CollectionsKt.plus(entryList, (Iterable<LogEntry>) logEntries.getValue()), 200));
    }

    /**
     * Sets both speed flows back to their initial value of 0.
     */
    public static void clearSpeed() {
        speedUp.setValue(0L);
        speedDown.setValue(0L);
    }
}
