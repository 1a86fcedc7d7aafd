package au.com.dalvetra.reach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

/**
 * Rules tab:
 *  - Section 1: 3-mode chip bar (tapping a chip only changes the highlight)
 *  - Section 2: Domain rules -- opens [DomainRulesActivity].
 *  - Section 3: App routing -- opens [AppRoutingActivity].
 *  - Section 4: China direct switch with a direct-fallback sub-switch.
 */
public final class RulesFragment extends Fragment {

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_rules, container, false);
    }

    /**
     * Refreshes both row labels on every return, so counts changed in the editors opened from this
     * tab show without rebuilding the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        View v = getView();
        // getView() is null when no view exists, so the labels are only updated while the layout
        // is inflated.
        if (v != null) {
            updateDomainRulesLabel(v);
            updateAppRoutingLabel(v);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context ctx = requireContext();

        // Mode chips -- a tap only moves the highlight to the tapped chip.
        List<TextView> chips = Arrays.<TextView>asList(
            view.findViewById(R.id.modeChipRules),
            view.findViewById(R.id.modeChipDirect),
            view.findViewById(R.id.modeChipGlobal)
        );
        // Index 0 is modeChipRules, the first list entry. The chip choice is never stored, so
        // every new view starts on Rules.
        selectChip(chips, ctx, 0); // Rules (default)
        for (int i = 0; i < chips.size(); i++) {
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable; each chip keeps its own index.
            final int idx = i;
            chips.get(i).setOnClickListener(v -> selectChip(chips, ctx, idx));
        }

        // Domain rules — open the rules editor
        view.findViewById(R.id.domainRulesRow).setOnClickListener(v -> openDomainRules(ctx));
        updateDomainRulesLabel(view);

        // App routing — open the app list
        view.findViewById(R.id.appRoutingRow).setOnClickListener(v -> openAppRouting(ctx));
        updateAppRoutingLabel(view);

        // China direct switch and its direct-fallback sub-switch.
        View wrapper = view.findViewById(R.id.directFallbackRow);
        Switch directFallbackSwitch = view.findViewById(R.id.directFallbackSwitch);
        Switch chinaSwitch = view.findViewById(R.id.chinaDirectSwitch);

        // Restore persisted state.
        chinaSwitch.setChecked(Prefs.INSTANCE.getChinaDirect(ctx));
        // State is restored before any listener is attached, so these setChecked calls neither
        // write prefs back nor restart the VPN.
        directFallbackSwitch.setChecked(Prefs.INSTANCE.getDirectFallback(ctx));
        // Same visibility rule as the China switch listener, so the fallback row starts out
        // matching the stored flag.
        wrapper.setVisibility(Prefs.INSTANCE.getChinaDirect(ctx) ? View.VISIBLE : View.GONE);

        // Toggling either switch restarts a running VPN so the change takes effect.
        chinaSwitch.setOnCheckedChangeListener((b, checked) -> onChinaDirectChanged(ctx, wrapper, checked));

        directFallbackSwitch.setOnCheckedChangeListener((b, checked) -> {
            Prefs.INSTANCE.setDirectFallback(ctx, checked);
            if (Boolean.TRUE.equals(VpnStateHolder.INSTANCE.isRunning().getValue())) {
                restartVpn();
            }
        });
    }

    void openDomainRules(Context ctx) {
        startActivity(new Intent(ctx, DomainRulesActivity.class));
    }

    void openAppRouting(Context ctx) {
        startActivity(new Intent(ctx, AppRoutingActivity.class));
    }

    void onChinaDirectChanged(Context ctx, View wrapper, boolean checked) {
        Prefs.INSTANCE.setChinaDirect(ctx, checked);
        // The fallback row is shown only while China direct is on.
        wrapper.setVisibility(checked ? View.VISIBLE : View.GONE);
        // Restarts only when the VPN is running; toggling while it is stopped just saves the
        // preference.
        if (Boolean.TRUE.equals(VpnStateHolder.INSTANCE.isRunning().getValue())) {
            restartVpn();
        }
    }

    /**
     * Highlights the chip at position selected and mutes all others; an index outside the list
     * leaves every chip muted.
     */
    static void selectChip(List<? extends TextView> chips, Context ctx, int selected) {
        int i = 0;
        for (TextView tv : chips) {
            boolean isSelected = (i++ == selected);
            tv.setTextColor(ctx.getColor(isSelected ? R.color.tyo_accent : R.color.tyo_muted));
            tv.setBackgroundResource(isSelected ? R.drawable.bg_chip_selected : android.R.color.transparent);
        }
    }

    /** Sends the start action to the VPN service so changed routing prefs take effect. */
    private void restartVpn() {
        // startForegroundService means the service must go into the foreground soon after
        // starting, as Android requires.
        Context ctx = requireContext();
        ctx.startForegroundService(
            new Intent(ctx, TYOVpnService.class).setAction("au.com.dalvetra.reach.START")
        );
    }

    /**
     * Any mode other than "allow" or "exclude", null included, reads "all apps"; the app count is
     * still fetched.
     */
    private void updateAppRoutingLabel(View view) {
        Context ctx = requireContext();
        int count = Prefs.INSTANCE.getSplitApps(ctx).size();
        TextView label = view.findViewById(R.id.appRoutingValue);
        String mode = Prefs.INSTANCE.getSplitMode(ctx);
        if ("allow".equals(mode)) {
            label.setText("App routing: only " + count + " app(s)");
        } else if ("exclude".equals(mode)) {
            label.setText("App routing: except " + count + " app(s)");
        } else {
            label.setText("App routing: all apps");
        }
    }

    private void updateDomainRulesLabel(View view) {
        int count = Prefs.INSTANCE.getDomainRules(requireContext()).size();
        TextView label = view.findViewById(R.id.domainRulesValue);
        // With zero rules only the bare title shows, with no count.
        label.setText(count == 0 ? "Domain rules" : "Domain rules: " + count);
    }
}
