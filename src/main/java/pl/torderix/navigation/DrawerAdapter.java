/*
 * Lists a Menu's visible items, taken once in the constructor, and reports taps to DrawerCallbacks
 * with the row position and the menu item. The owner marks a row by calling selectPosition. That
 * rebinds every row, so the old mark clears and the new one shows. A tap on its own does not move
 * the mark.
 */
package pl.torderix.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.torderix.R;

/**
 * One row per visible item of the drawer menu: its icon and title. The selected row is marked
 * selected and activated.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    /**
     * A snapshot: items hidden or shown after construction do not change the list.
     */
    private List<MenuItem> items = new ArrayList<>();
    private DrawerCallbacks callbacks;
    /**
     * -1 marks no row. Positions count only visible items, so they can differ from menu indexes
     * when items are hidden.
     */
    private int selectedPosition = -1;

    public DrawerAdapter(Menu menu, DrawerCallbacks callbacks) {
        this.callbacks = callbacks;
        // Hidden items are skipped, e.g. a menu of four with the second hidden gives three rows at
        // positions 0 to 2.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MenuItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        // Both states are set on every bind, so a recycled row drops a previous selection.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setActivated(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from the bind, so it
                // follows shifted rows. It can be -1 (NO_POSITION) while a layout is pending.
                callbacks.onNavigationDrawerItemSelected(holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void selectPosition(int position) {
        selectedPosition = position;
        // Rebinds all rows, including the previously selected one.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public ViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.drawerItemTitle);
        }
    }
}
