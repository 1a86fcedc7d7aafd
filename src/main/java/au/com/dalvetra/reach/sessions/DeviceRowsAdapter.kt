/*
 * Shows the devices tab as a flat list with three row kinds: a host header, a session row and a
 * "No terminal sessions" placeholder. The caller hands over a whole new list through submit, and
 * every row is rebuilt from it. getItemViewType maps each row's subclass to a view type,
 * onCreateViewHolder builds that kind's LinearLayout in code, and onBindViewHolder fills it in.
 * Binding finds the child views through shared generated ids. Taps on a session row or a header's
 * "+" are handed to the two callbacks given to the constructor.
 */
package au.com.dalvetra.reach.sessions

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.dalvetra.reach.sessions.devices.AttachPath
import au.com.dalvetra.reach.sessions.devices.DeviceRow
import au.com.dalvetra.reach.sessions.devices.RemoteHost

/**
 * The devices-tab list: one adapter, three row kinds — **host header**,
 * **session row** (tap → attach), and a **"No terminal sessions"
 * placeholder**. Rows are built in code, no XML per row.
 *
 * Offline hosts render dimmed via `alpha` but stay listed.
 */
internal class DeviceRowsAdapter(
    val onSessionTap: (RemoteHost, String) -> Unit,
    val onNewSession: (RemoteHost) -> Unit,
) : RecyclerView.Adapter<DeviceRowsAdapter.VH>() {

    /**
     * The only source of positions and view types; it changes only inside submit.
     */
    private val rows = mutableListOf<DeviceRow>()

    @SuppressLint("NotifyDataSetChanged")
    fun submit(newRows: List<DeviceRow>) {
        // The rows are copied into this list, so later changes to the caller's list are not seen
        // until the next submit.
        rows.clear()
        rows.addAll(newRows)
        // The whole list is replaced, so rebind everything.
        notifyDataSetChanged()
    }

    /**
     * Holds only the row view; the child views are found by id each time a row is bound.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = rows.size

    /**
     * The type numbers must match the branches in onCreateViewHolder, or a row would be bound to
     * the wrong kind of view.
     */
    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is DeviceRow.HostHeader -> TYPE_HOST
        is DeviceRow.SessionRow -> TYPE_SESSION
        is DeviceRow.NoSessions -> TYPE_NONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val ctx = parent.context
        // TYPE_NONE is the only type that reaches the else branch.
        val view = when (viewType) {
            TYPE_HOST -> hostHeaderView(ctx)
            TYPE_SESSION -> sessionRowView(ctx)
            else -> noSessionsView(ctx)
        }
        // Rows fill the list's width.
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The casts hold because all three builders return a LinearLayout; the placeholder's text
        // is set when it is built, so it needs no binding.
        when (val row = rows[position]) {
            is DeviceRow.HostHeader -> bindHostHeader(holder.itemView as LinearLayout, row)
            is DeviceRow.SessionRow -> bindSessionRow(holder.itemView as LinearLayout, row)
            is DeviceRow.NoSessions -> Unit // static placeholder text
        }
    }

    private fun bindHostHeader(v: LinearLayout, row: DeviceRow.HostHeader) {
        val host = row.host
        // Alpha is set on both branches because recycled views keep the last row's value; an
        // offline header dims as a whole, "+" included.
        v.alpha = if (host.online) 1f else DORMANT_ALPHA
        v.findViewById<TextView>(ID_LABEL).text = host.displayLabel
        val status = v.findViewById<TextView>(ID_STATUS)
        status.text = row.statusLine
        status.setTextColor(if (host.online) ACCENT else Color.GRAY)
        val badge = v.findViewById<TextView>(ID_BADGE)
        // A null path means there is no badge: the text is cleared and the view is hidden on the
        // next line.
        badge.text = when (row.path) {
            AttachPath.DIRECT -> "Direct"
            AttachPath.RELAY -> "Relay"
            null -> ""
        }
        badge.visibility = if (row.path == null) View.GONE else View.VISIBLE
        val plus = v.findViewById<TextView>(ID_PLUS)
        // "+ new session" is only offered for hosts that can be attached to.
        plus.visibility = if (host.canAttach) View.VISIBLE else View.GONE
        // The listener is set again on every bind so that a recycled view calls back with its
        // current host.
        plus.setOnClickListener { onNewSession(host) }
    }

    private fun bindSessionRow(v: LinearLayout, row: DeviceRow.SessionRow) {
        v.alpha = if (row.host.online) 1f else DORMANT_ALPHA
        // An unnamed session is listed as "?" but cannot be tapped.
        v.findViewById<TextView>(ID_LABEL).text = row.session.name ?: "?"
        val status = v.findViewById<TextView>(ID_STATUS)
        status.text = row.meta
        // A blank meta line is hidden so it leaves no empty gap under the name.
        status.visibility = if (row.meta.isBlank()) View.GONE else View.VISIBLE
        // Sessions without a name cannot be opened; the tap is ignored.
        val sessionName = row.session.name
        // The name is captured at bind time, so the tap reports the row this view showed when it
        // was bound.
        v.setOnClickListener { sessionName?.let { onSessionTap(row.host, it) } }
    }

    // --- view construction ---

    private fun hostHeaderView(c: Context) = LinearLayout(c).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(16), dp(18), dp(8), dp(6))
        addView(TextView(c).apply {
            id = ID_LABEL
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTypeface(typeface, Typeface.BOLD)
        })
        // With weight 1 and zero width, the status text takes the leftover width, which pushes the
        // badge and "+" to the right edge.
        addView(
            TextView(c).apply {
                id = ID_STATUS
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setPadding(dp(8), 0, 0, 0)
            },
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
        )
        addView(TextView(c).apply {
            id = ID_BADGE
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            setPadding(dp(8), dp(2), dp(8), dp(2))
            setTextColor(ACCENT)
        })
        addView(
            TextView(c).apply {
                id = ID_PLUS
                text = "+"
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
                setTextColor(ACCENT)
                // The 44×44 minimum gives the single "+" a usable touch area.
                minWidth = dp(44)
                minHeight = dp(44)
            },
        )
    }

    private fun sessionRowView(c: Context) = LinearLayout(c).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(28), dp(10), dp(16), dp(10))
        isClickable = true
        isFocusable = true
        // The standard ripple as tap feedback.
        val tv = TypedValue()
        // Resolving the theme attribute gives the theme's own ripple drawable, which is then used
        // as the background.
        c.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
        setBackgroundResource(tv.resourceId)
        addView(TextView(c).apply {
            id = ID_LABEL
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        })
        addView(TextView(c).apply {
            id = ID_STATUS
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            alpha = 0.6f
        })
    }

    private fun noSessionsView(c: Context) = LinearLayout(c).apply {
        setPadding(dp(28), dp(8), dp(16), dp(8))
        addView(TextView(c).apply {
            text = "No terminal sessions"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            alpha = 0.5f
        })
    }

    private companion object {
        private const val TYPE_HOST = 0
        private const val TYPE_SESSION = 1
        private const val TYPE_NONE = 2

        /**
         * Used for both the header and the session rows of an offline host, so a host and its
         * sessions dim together.
         */
        private const val DORMANT_ALPHA = 0.45f

        /**
         * The literal is too large for Int, so Kotlin types it as a Long; toInt keeps its low 32
         * bits as the colour int.
         */
        const val ACCENT = 0xFF00E0D8.toInt()

        // Stable view ids for the recycled row views (generated once, shared
        // across the three row kinds — each view type carries a subset).
        val ID_LABEL = View.generateViewId()
        val ID_STATUS = View.generateViewId()
        val ID_BADGE = View.generateViewId()
        val ID_PLUS = View.generateViewId()
    }
}
