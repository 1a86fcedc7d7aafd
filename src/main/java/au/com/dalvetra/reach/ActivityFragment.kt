/*
 * Lists the shared activity log. A collector pushes each VpnStateHolder.logEntries update into
 * LogAdapter and switches between the list and an empty-state message. Clearing the log only
 * empties that shared value, and the collector then redraws.
 */
package au.com.dalvetra.reach

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ActivityFragment : Fragment() {

    /**
     * The adapter is created with the fragment rather than the view, so it outlives view
     * recreation and is reattached in onViewCreated.
     */
    private val adapter = LogAdapter()
    private lateinit var recycler: RecyclerView
    private lateinit var emptyText: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_activity, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recycler  = view.findViewById(R.id.logRecycler)
        emptyText = view.findViewById(R.id.emptyLogText)

        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter

        view.findViewById<TextView>(R.id.clearLogButton).setOnClickListener { clearLog() }

        viewLifecycleOwner.lifecycleScope.launch {
            VpnStateHolder.logEntries.collectLatest { entries ->
                adapter.submitList(entries)
                val empty = entries.isEmpty()
                // An empty list shows only the message. Any entries show only the list.
                emptyText.visibility  = if (empty) View.VISIBLE  else View.GONE
                recycler.visibility   = if (empty) View.GONE     else View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * clearLog is static, so it can be called without a fragment instance. It empties the
         * shared log for everything observing it.
         */
        @JvmStatic
        fun clearLog() {
            VpnStateHolder.logEntries.value = emptyList()
        }
    }
}
