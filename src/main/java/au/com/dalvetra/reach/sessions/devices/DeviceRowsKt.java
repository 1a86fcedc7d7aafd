/*
 * Builds the rows and summary text shown for remote hosts and their sessions. buildDeviceRows
 * sorts hosts with online ones first, then by label ignoring case, and emits for each host a
 * header carrying its status line and recorded attach path. The header is followed by one row per
 * session, or by a placeholder when an online host has none. The status, staleness and
 * session-meta helpers share parseIso for timestamps and formatAgo and formatUptime for durations,
 * and every time is measured against a caller-supplied now. sessionHosts keeps hosts that have
 * sessions or a term protocol, unless they have been offline for 14 days or more.
 */
package au.com.dalvetra.reach.sessions.devices;



import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class DeviceRowsKt {

    /**
     * Example: hosts [B offline with no sessions, a online with 2 sessions, C online with none]
     * give rows a-header, a-session, a-session, C-header, C-NoSessions, B-header.
     */
    public static final List<DeviceRow> buildDeviceRows(List<RemoteHost> hosts, Instant now) {
        Intrinsics.checkNotNullParameter(hosts, "hosts");
        Intrinsics.checkNotNullParameter(now, "now");
        // Online hosts first
        Comparator<RemoteHost> byOnline = new Comparator<RemoteHost>() {
            @Override
            public int compare(RemoteHost a, RemoteHost b) {
                // The arguments are swapped so that online hosts sort first, because compareValues
                // orders false before true.
                return kotlin.comparisons.ComparisonsKt.compareValues(b.getOnline(), a.getOnline());
            }
        };

        // Then by display label, ignoring case
        Comparator<RemoteHost> thenBy = new Comparator<RemoteHost>() {
            @Override
            public int compare(RemoteHost a, RemoteHost b) {
                int previousCompare = byOnline.compare(a, b);
                if (previousCompare != 0) {
                    return previousCompare;
                }
                // Lowercasing with Locale.ROOT keeps the order the same in every device locale, so
                // "Alpha" and "alpha" compare equal and keep their input order in the stable sort.
                String aVal = a.getDisplayLabel().toLowerCase(Locale.ROOT);
                String bVal = b.getDisplayLabel().toLowerCase(Locale.ROOT);

                return kotlin.comparisons.ComparisonsKt.compareValues(aVal, bVal);
            }
        };

        // sortedWith returns a new list and leaves the caller's hosts list in its original order.
        List<RemoteHost> sorted = CollectionsKt.sortedWith(hosts, thenBy);

        List<DeviceRow> out = new ArrayList<>();

        for (RemoteHost host : sorted) {
            List<HostSession> sessions = host.getSessions();
            if (sessions == null) {
                sessions = (List) EmptyList.INSTANCE;
            }

            // Every host gets a header, offline ones included; pathFor gives null when no attach
            // path was recorded for the agent.
            out.add(new DeviceRow.HostHeader(host, hostStatusLine(host, now), AttachPathRegistry.INSTANCE.pathFor(host.getAgentId())));

            if (!sessions.isEmpty()) {
                for (HostSession session : sessions) {
                    String meta = sessionMeta(session, now);
                    out.add(new DeviceRow.SessionRow(host, session, meta));
                }
            } else if (host.getOnline()) {
                // An offline host with no sessions gets only its header row.
                out.add(new DeviceRow.NoSessions(host));
            }
        }

        return out;
    }

    /**
     * Returns null for an empty list; otherwise it counts hosts and sums their sessions, treating
     * null sessions as zero. For example, two hosts with 1 and 0 sessions give "2 hosts · 1
     * session running".
     */
    public static final String deviceSummary(List<RemoteHost> hosts) {
        Intrinsics.checkNotNullParameter(hosts, "hosts");
        if (hosts.isEmpty()) {
            return null;
        } else {
            int sessions = 0;

            for (Iterator<RemoteHost> iterator = hosts.iterator(); iterator.hasNext(); ) {
                RemoteHost host = iterator.next();
                Collection hostSessions = host.getSessions();
                if (hostSessions == null) {
                    hostSessions = (Collection)EmptyList.INSTANCE;
                }

                sessions += hostSessions.size();
            }

            String hostLabel = hosts.size() + " " + (hosts.size() == 1 ? "host" : "hosts");
            String sessionLabel = sessions + " " + (sessions == 1 ? "session" : "sessions") + " running";
            return hostLabel + " · " + sessionLabel;
        }
    }

    /**
     * A time in the future is clamped to zero seconds. Division truncates, so 59 s gives "just
     * now", 3599 s gives "59 m ago" and 90000 s gives "1 d ago".
     */
    public static final String formatAgo(Instant t, Instant now) {
        Intrinsics.checkNotNullParameter(t, "t");
        Intrinsics.checkNotNullParameter(now, "now");
        long seconds = Duration.between(t, now).getSeconds();
        long secs = seconds < 0L ? 0L : seconds;
        return secs < 60L ? "just now" : (secs < 3600L ? secs / 60L + " m ago" : (secs < 86400L ? secs / 3600L + " h ago" : secs / 86400L + " d ago"));
    }

    /**
     * Shows only the two largest units. For example, 90061 s gives "up 1 d 1 h" and drops the
     * minute, 7500 s gives "up 2 h 5 m", and 59 s gives "up <1 m".
     */
    public static final String formatUptime(Instant started, Instant now) {
        Intrinsics.checkNotNullParameter(started, "started");
        Intrinsics.checkNotNullParameter(now, "now");
        long seconds = Duration.between(started, now).getSeconds();
        long secs = seconds < 0L ? 0L : seconds;
        long days = secs / 86400L;
        long hours = secs % 86400L / 3600L;
        long minutes = secs % 3600L / 60L;

        StringBuilder builder = new StringBuilder();
        builder.append("up ");
        String uptime;
        if (days > 0L) {
            uptime = days + " d " + hours + " h";
        } else if (hours > 0L) {
            uptime = hours + " h " + minutes + " m";
        } else {
            uptime = minutes > 0L ? minutes + " m" : "<1 m";
        }

        builder.append(uptime);
        return builder.toString();
    }

    /**
     * An offline host falls back from lastSeen to sessionsUpdatedAt, and shows plain "Offline"
     * when neither value parses.
     */
    public static final String hostStatusLine(RemoteHost host, Instant now) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(now, "now");
        boolean online = host.getOnline();
        if (online) {
            return "Online";
        } else {
            Instant last = parseIso(host.getLastSeen());
            if (last == null) {
                last = parseIso(host.getSessionsUpdatedAt());
                if (last == null) {
                    return "Offline";
                }
            }

            StringBuilder builder = new StringBuilder();
            return builder.append("Last seen ").append(formatAgo(last, now)).toString();
        }
    }

    /**
     * Uses the same timestamp fallback as hostStatusLine. An online host, or one with no parseable
     * time, is never stale.
     */
    public static final boolean isStale(RemoteHost host, Instant now) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(now, "now");
        boolean online = host.getOnline();
        if (online) {
            return false;
        } else {
            Instant last = parseIso(host.getLastSeen());
            if (last == null) {
                last = parseIso(host.getSessionsUpdatedAt());
                if (last == null) {
                    return false;
                }
            }

            // toDays truncates, so 13 days 23 hours is not stale, while exactly 14 days is.
            return Duration.between(last, now).toDays() >= 14L;
        }
    }

    /**
     * Returns null for null or blank input without trying to parse. Otherwise it tries an offset
     * date-time first and then a plain instant, so no parse error reaches the caller.
     */
    public static final Instant parseIso(String s) {
        if (s != null && !StringsKt.isBlank(s)) {
            Instant parsed;
            try {
                parsed = OffsetDateTime.parse(s).toInstant();
            } catch (Exception e) {
                // Fall back to a plain instant; unparseable input yields null
                try {
                    parsed = Instant.parse(s);
                } catch (Exception e1) {
                    parsed = null;
                }
            }

            return parsed;
        } else {
            return null;
        }
    }

    public static final List<RemoteHost> sessionHosts(List<RemoteHost> all, Instant now) {
        Intrinsics.checkNotNullParameter(all, "all");
        Intrinsics.checkNotNullParameter(now, "now");
        List<RemoteHost> result = new ArrayList<>();

        for (RemoteHost host : all) {
            String protocol = host.getProtocol();
            // Terminal hosts are listed even without sessions
            boolean listed;
            // equalsIgnoreCase lets "TERM" or "Term" match as well.
            if (protocol != null && protocol.equalsIgnoreCase("term")) {
                listed = true;
            } else {
                Collection sessions = host.getSessions();
                listed = sessions != null && !sessions.isEmpty();
            }

            // Staleness is checked after the listing test, so even a term host is dropped once it
            // has been offline for 14 days or more.
            if (listed && !isStale(host, now)) {
                result.add(host);
            }
        }
        return result;
    }

    /**
     * Joins command, uptime and attach count with " · " and skips any part that is missing. For
     * example, cmd "bash", started 2 h 5 m ago and attached 1 give "bash · up 2 h 5 m · 1 attached
     * elsewhere"; with no parts the result is an empty string.
     */
    public static final String sessionMeta(HostSession s, Instant now) {
        Intrinsics.checkNotNullParameter(s, "s");
        Intrinsics.checkNotNullParameter(now, "now");

        List<String> parts = new ArrayList<>();
        String cmd = s.getCmd();
        if (cmd != null && !StringsKt.isBlank(cmd)) {
            parts.add(cmd);
        }

        Instant started = parseIso(s.getStarted());
        if (started != null) {
            parts.add(formatUptime(started, now));
        }

        if (s.getAttached() > 0) {
           parts.add(s.getAttached() + " attached elsewhere");
        }

        // A limit of -1 means the list is never truncated, so the "..." marker does not appear.
        return CollectionsKt.joinToString(parts, " · ", "", "", -1, "...", null);
    }

    /**
     * Cutoff in days for staleness; it matches the 14 that isStale compares against.
     */
    public static final long STALE_CUTOFF_DAYS = 14L;
}
