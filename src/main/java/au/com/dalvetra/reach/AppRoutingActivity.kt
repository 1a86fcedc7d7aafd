/*
 * Lists launcher apps on a background thread, then shows them in a searchable checkbox list
 * through an inner adapter. The full list and its filtered view are shared by the loader, the
 * filter and the adapter, which reads the filtered view on every row bind. Every mode change or
 * row toggle is written to Prefs at once and sets a flag, and onDestroy reads that flag to decide
 * on a restart. In off mode the list and search box are dimmed and disabled, and row clicks are
 * ignored.
 */
package au.com.dalvetra.reach

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import au.com.dalvetra.reach.databinding.ActivityAppRoutingBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Choose which installed launcher apps are routed, in "allow" or "exclude" mode, or turn
 * per-app routing off. The mode and selection are stored as they change; when the screen
 * closes after a change, a running tunnel is restarted so it picks up the stored rules.
 */
class AppRoutingActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAppRoutingBinding
    private var all: List<AppEntry> = emptyList()
    private var shown: List<AppEntry> = emptyList()
    /**
     * Selected package names, loaded from Prefs in onCreate and toggled in place by onRowClick.
     */
    private var selected = mutableSetOf<String>()
    /**
     * Set by any mode or selection change and never cleared.
     */
    private var dirty = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppRoutingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        selected = Prefs.getSplitApps(this).toMutableSet()
        // Any stored value other than "allow" or "exclude", including none, checks the off button.
        when (Prefs.getSplitMode(this)) {
            "allow" -> binding.modeAllow.isChecked = true
            "exclude" -> binding.modeExclude.isChecked = true
            else -> binding.modeOff.isChecked = true
        }
        // The listener is attached after the stored mode is checked, so restoring it neither
        // writes it back nor marks the screen dirty.
        binding.modeGroup.setOnCheckedChangeListener { _, id ->
            Prefs.setSplitMode(
                this,
                when (id) {
                    R.id.modeAllow -> "allow"
                    R.id.modeExclude -> "exclude"
                    else -> "off"
                }
            )
            dirty = true
            // This reads modeOff's checked state, which the group has already updated when the
            // listener fires.
            refreshListEnabled()
        }
        binding.searchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = applyFilter(s?.toString().orEmpty())
        })
        loadApps()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The restart happens only when something changed, a tunnel is running and an API key is
        // stored. Sending the action to a running service delivers a new start command to it
        // rather than creating a second instance.
        if (dirty && TYOVpnService.isRunning && Prefs.getApiKey(this) != null) {
            startForegroundService(
                Intent(this, TYOVpnService::class.java).setAction("au.com.dalvetra.reach.START")
            )
        }
    }

    private fun applyFilter(query: String) {
        // A blank query such as "  " shows every app; otherwise the label is matched
        // case-insensitively, so "MAP" matches "Maps". Before loading finishes there is no
        // adapter, so the safe cast skips the refresh.
        shown = if (query.isBlank()) all else all.filter { it.label.contains(query, ignoreCase = true) }
        (binding.appList.adapter as? AppAdapter)?.notifyDataSetChanged()
    }

    private fun loadApps() {
        binding.loading.visibility = View.VISIBLE
        lifecycleScope.launch {
            val apps = withContext(Dispatchers.IO) {
                val intent = android.content.Intent(android.content.Intent.ACTION_MAIN)
                    .addCategory(android.content.Intent.CATEGORY_LAUNCHER)
                // An app with several launcher activities appears once per activity, so toSet
                // removes duplicates before the per-package lookups. Any package whose lookup
                // throws is dropped through getOrNull, and sorting on the lowercased label keeps
                // upper and lower case together.
                packageManager.queryIntentActivities(intent, 0)
                    .map { it.activityInfo.packageName }
                    .toSet()
                    .filter { it != packageName }
                    .mapNotNull { pkg ->
                        runCatching {
                            val info = packageManager.getApplicationInfo(pkg, 0)
                            AppEntry(
                                label = packageManager.getApplicationLabel(info).toString(),
                                pkg = pkg,
                                icon = packageManager.getApplicationIcon(info)
                            )
                        }.getOrNull()
                    }
                    .sortedBy { it.label.lowercase() }
            }
            // lifecycleScope resumes on the main thread, so views can be touched from here.
            all = apps
            // Filtered by whatever was typed into the search box while the list loaded.
            applyFilter(binding.searchBox.text.toString())
            binding.loading.visibility = View.GONE
            // The adapter is set after the filtered list is filled, so its first bind already sees
            // the filter.
            binding.appList.adapter = AppAdapter()
            refreshListEnabled()
        }
    }

    private fun refreshListEnabled() {
        val off = binding.modeOff.isChecked
        binding.appList.isEnabled = !off
        binding.searchBox.isEnabled = !off
        binding.appList.alpha = if (off) 0.4f else 1f
    }

    inner class AppAdapter : BaseAdapter() {
        /**
         * Positions index into the filtered list, not the full one.
         */
        override fun getCount() = shown.size
        override fun getItem(position: Int) = shown[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are reused, so every field and the click listener are reset on each
            // bind; otherwise a row would keep the previous entry's state.
            val row = convertView ?: layoutInflater.inflate(R.layout.item_app_row, parent, false)
            val entry = shown[position]
            row.findViewById<ImageView>(R.id.appIcon).setImageDrawable(entry.icon)
            row.findViewById<TextView>(R.id.appLabel).text = entry.label
            row.findViewById<CheckBox>(R.id.appCheck).isChecked = entry.pkg in selected
            row.setOnClickListener { onRowClick(entry) }
            return row
        }

        fun onRowClick(entry: AppEntry) {
            if (binding.modeOff.isChecked) return
            // add returns false when the package is already present, so one call toggles it: a
            // selected package is removed and an unselected one is added.
            if (!selected.add(entry.pkg)) selected.remove(entry.pkg)
            // The whole set is stored on every toggle.
            Prefs.setSplitApps(this@AppRoutingActivity, selected)
            dirty = true
            notifyDataSetChanged()
        }
    }
}
