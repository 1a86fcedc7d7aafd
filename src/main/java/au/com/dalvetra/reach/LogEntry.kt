package au.com.dalvetra.reach

/** One Activity-tab row: time, verb (PROXY, CHINA, ATTACH, …), host, mode and gateway. */
data class LogEntry(val time: String, val verb: String, val host: String, val mode: String, val gateway: String)
