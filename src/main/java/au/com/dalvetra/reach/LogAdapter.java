/*
 * Shows log entries in a RecyclerView. submitList swaps in a whole new list and redraws every row.
 * Each row holder fills five text views from one entry and colours the verb according to its
 * value.
 */
package au.com.dalvetra.reach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

final class LogAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so no rows show until submitList is called.
     */
    private List<LogEntry> items = kotlin.collections.EmptyList.INSTANCE;

    public LogAdapter() {}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The framework calls this untyped overload. The cast forwards to the typed one and holds
        // because onCreateViewHolder only ever creates VH instances.
        onBindViewHolder((VH) holder, position);
    }

    public void onBindViewHolder(VH holder, int position) {
        holder.bind(this.items.get(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so the RecyclerView can add the row itself; parent is still passed
        // so the row's layout params apply.
        View view = layoutInflater.inflate(ResourceIds.layout.item_log_row, parent, false);
        return new VH(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final void submitList(List<LogEntry> list) {
        // The list is kept by reference. Changing it later without calling submitList again leaves
        // the rows stale.
        this.items = list;
        this.notifyDataSetChanged();
    }

    public static final class VH
    extends RecyclerView.ViewHolder {
        private final TextView gw;
        private final TextView host;
        private final TextView mode;
        private final TextView tsView;
        private final TextView verb;

        public VH(View view) {
            super(view);
            this.tsView = (TextView)view.findViewById(ResourceIds.id.logTs);
            this.verb = (TextView)view.findViewById(ResourceIds.id.logVerb);
            this.host = (TextView)view.findViewById(ResourceIds.id.logHost);
            this.mode = (TextView)view.findViewById(ResourceIds.id.logMode);
            this.gw = (TextView)view.findViewById(ResourceIds.id.logGw);
        }

        public final void bind(LogEntry entry) {
            int color;
            Context context = this.itemView.getContext();
            this.tsView.setText(entry.getTime());
            this.verb.setText(entry.getVerb());
            this.host.setText(entry.getHost());
            this.mode.setText(entry.getMode());
            this.gw.setText(entry.getGateway());
            String verbText = entry.getVerb();
            // PROXY gets the accent colour and CHINA the primary colour; any other verb, including
            // null, gets the muted colour.
            if ("PROXY".equals(verbText)) {
                color = context.getColor(ResourceIds.color.tyo_accent);
            } else if ("CHINA".equals(verbText)) {
                color = context.getColor(ResourceIds.color.tyo_primary);
            } else {
                color = context.getColor(ResourceIds.color.tyo_muted);
            }
            this.verb.setTextColor(color);
        }
    }
}
