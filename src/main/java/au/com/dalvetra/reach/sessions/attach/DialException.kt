package au.com.dalvetra.reach.sessions.attach

import java.io.IOException

/** A refused `agent/dial`: the HTTP status and the server's reason. */
class DialException(val code: Int, message: String) : IOException(message)
