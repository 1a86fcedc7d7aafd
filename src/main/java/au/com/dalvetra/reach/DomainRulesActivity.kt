/*
 * Edits a list of domain rules that is loaded from Prefs and shown through an inner adapter
 * reading the same mutable list. Adding and deleting both end in persist, which saves locally,
 * marks the screen dirty and, when a JWT is stored, uploads a copy in the background. Each edit
 * then refreshes the adapter and the limit label and button. On destroy, the dirty flag plus a
 * running VPN and a stored API key trigger a restart of the VPN service with the START action.
 */
package au.com.dalvetra.reach

import au.com.dalvetra.reach.DomainRoutingKt.normalizeDomain

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Lets the user manage domain routing rules: each rule maps one domain to a
 * [DomainAction]. Rules persist locally and sync to the backend. If rules
 * changed while the VPN is running, the service is restarted on exit.
 */
class DomainRulesActivity : AppCompatActivity() {

    private val repo = AuthRepository()
    /**
     * The only copy of the rules, shared by the adapter and both edit paths; it is re-sorted by
     * domain after each add, so added rows appear alphabetically.
     */
    private val rules: MutableList<DomainRule> = mutableListOf()
    private lateinit var adapter: RulesAdapter
    private lateinit var addButton: Button
    private lateinit var limitLabel: TextView
    /**
     * Set by persist on any add or delete and never cleared; it is only read in onDestroy.
     */
    private var dirty = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_domain_rules)

        // Loaded once, and the stored order is shown as-is until the first add re-sorts it.
        rules += Prefs.getDomainRules(this)

        adapter = RulesAdapter()
        val list: ListView = findViewById(R.id.rulesList)
        list.adapter = adapter

        val spinner: Spinner = findViewById(R.id.actionSpinner)
        spinner.adapter = object : ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item,
            DomainAction.entries.map { it.label },
        ) {
            // Both overrides recolor the built-in spinner text views so that the collapsed and
            // dropdown rows use the app's text and surface colors.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                super.getView(position, convertView, parent).also { view ->
                    (view as? TextView)?.apply {
                        setTextColor(context.getColor(R.color.tyo_text))
                        setBackgroundColor(context.getColor(R.color.tyo_surface))
                    }
                }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
                super.getDropDownView(position, convertView, parent).also { view ->
                    (view as? TextView)?.apply {
                        setTextColor(context.getColor(R.color.tyo_text))
                        setBackgroundColor(context.getColor(R.color.tyo_surface))
                    }
                }
        }.apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        addButton = findViewById(R.id.addRuleButton)
        limitLabel = findViewById(R.id.ruleLimitLabel)
        // Must run after addButton and limitLabel are assigned, since it writes to both lateinit
        // fields.
        updateLimitUI()

        val domainInput: EditText = findViewById(R.id.domainInput)
        addButton.setOnClickListener { onAddRuleClick(domainInput, spinner) }
    }

    fun onAddRuleClick(domainInput: EditText, spinner: Spinner) {
        // normalizeDomain returns null for input it can't accept, so the raw text is never stored.
        val domain = normalizeDomain(domainInput.text.toString())
        if (domain == null) {
            Toast.makeText(this, "Enter a valid domain (e.g. example.com)", Toast.LENGTH_SHORT).show()
            return
        }
        val alreadyExists = rules.any { matchesDomain(domain, it) }
        val limit = Prefs.getRuleLimit(this)
        // Replacing an existing domain doesn't grow the list, so it is allowed at the limit. For
        // example, with a limit of 5 and 5 rules, re-adding a listed domain changes its action,
        // while a new domain is refused.
        if (!alreadyExists && limit != null && rules.size >= limit) {
            Toast.makeText(
                this,
                "Rule limit reached ($limit rules on your plan — upgrade for unlimited)",
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        // Spinner positions map straight onto DomainAction.entries, because the spinner adapter
        // was built from that same list in the same order.
        val action = DomainAction.entries[spinner.selectedItemPosition]
        // Replace any existing entry for the same domain.
        rules.removeAll { matchesDomain(domain, it) }
        rules.add(DomainRule(domain, action))
        rules.sortBy { it.domain }
        persist()
        domainInput.text.clear()
        adapter.notifyDataSetChanged()
        updateLimitUI()
    }

    private fun updateLimitUI() {
        val limit = Prefs.getRuleLimit(this)
        if (limit != null) {
            limitLabel.visibility = View.VISIBLE
            limitLabel.text = "${rules.size} / $limit rules — upgrade for unlimited"
            // The button is disabled once the count reaches the limit, as in 3 / 3; a null limit
            // means no cap and hides the label.
            addButton.isEnabled = rules.size < limit
        } else {
            limitLabel.visibility = View.GONE
            addButton.isEnabled = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restart the running VPN so changed rules are applied.
        if (dirty && TYOVpnService.isRunning && Prefs.getApiKey(this) != null) {
            startForegroundService(
                Intent(this, TYOVpnService::class.java).setAction("au.com.dalvetra.reach.START"),
            )
        }
    }

    private fun persist() {
        Prefs.setDomainRules(this, rules)
        dirty = true
        // Without a stored JWT the change stays local and no upload is started.
        val token = Prefs.getJwt(this) ?: return
        val snapshot = rules.toList()
        // The upload gets a snapshot, so later edits to rules can't change the list being sent.
        // runCatching drops any failure silently, and the coroutine belongs to the activity's
        // lifecycleScope.
        lifecycleScope.launch { runCatching { repo.uploadRules(token, snapshot) } }
    }

    inner class RulesAdapter : BaseAdapter() {
        override fun getCount(): Int = rules.size
        override fun getItem(position: Int): DomainRule = rules[position]
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are rebound on each call, and the delete listener is replaced so that
            // it targets the rule at this position.
            val view = convertView ?: layoutInflater.inflate(R.layout.item_domain_rule, parent, false)
            val rule = rules[position]
            view.findViewById<TextView>(R.id.ruleDomain).text = rule.domain
            view.findViewById<TextView>(R.id.ruleAction).text = rule.action.label
            view.findViewById<TextView>(R.id.ruleDelete).setOnClickListener { onDeleteRuleClick(rule) }
            return view
        }

        fun onDeleteRuleClick(rule: DomainRule) {
            // Removes by domain rather than by identity, so every entry with that domain goes.
            rules.removeAll { sameDomain(rule, it) }
            persist()
            notifyDataSetChanged()
            updateLimitUI()
        }
    }

    companion object {
        @JvmStatic
        fun sameDomain(rule: DomainRule, other: DomainRule): Boolean = other.domain == rule.domain

        @JvmStatic
        fun matchesDomain(domain: String, rule: DomainRule): Boolean = rule.domain == domain
    }
}
