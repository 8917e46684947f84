/*
 * Shows recorded walks in a RecyclerView, one walk_row per walk with start date and time, duration
 * and distance. The options icon opens a popup whose delete item passes the walk to the current
 * RoutesListFragment. A tap on the row itself looks the walk up by the holder's current adapter
 * position and asks MainActivity to show that walk by id. The adapter reads the caller's list
 * directly at bind and click time.
 */
package pl.torderix.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.List;

import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.fragment.RoutesListFragment;
import pl.torderix.rest.dto.Walk;

public class WalksAdapter extends RecyclerView.Adapter<WalksAdapter.ViewHolder> {

    /**
     * Assigned by reference, so a caller that changes this list must notify the adapter itself.
     */
    private List<Walk> walks;

    public WalksAdapter(final List<Walk> data) {
        this.walks = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.walk_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Walk walk = walks.get(position);
        // Formatted with the default locale's date and time styles, giving both the day and the
        // time of day the walk started.
        holder.headerTextView.setText(SimpleDateFormat.getDateTimeInstance().format(walk.startDate));
        holder.timeTextView.setText(walk.getFriendlyDuration());
        holder.distanceTextView.setText(walk.getFriendlyDistance());
        // The listener captures this bind's walk, so delete acts on the walk shown when the row
        // was last bound.
        holder.optionsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popupMenu = new PopupMenu(holder.context, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.deleteWalk:
                                // Both casts assume a MainActivity showing a RoutesListFragment;
                                // neither is checked here.
                                final RoutesListFragment fragment = (RoutesListFragment) ((MainActivity) holder.context).getCurrentFragment();
                                fragment.deleteWalk(walk);
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.walks_popup_menu);
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return walks.size();
    }

    /**
     * The id is the walk's int hashCode widened to a long, so two walks with the same hash get the
     * same id.
     */
    @Override
    public long getItemId(final int position) {
        final Walk walk = walks.get(position);
        return walk.hashCode();
    }

    /**
     * Not static, so onClick can read the enclosing adapter's walks list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.header)
        TextView headerTextView;
        @BindView(R.id.time)
        TextView timeTextView;
        @BindView(R.id.distance)
        TextView distanceTextView;
        @BindView(R.id.options)
        ImageView optionsImageView;
        Context context;

        public ViewHolder(final View v) {
            super(v);
            ButterKnife.bind(this, v);
            context = v.getContext();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // Clicks are ignored when the context is not a MainActivity, and while the holder has
            // no adapter position, for example after its item was removed but before the next
            // layout.
            if (v.getContext() instanceof MainActivity && getAdapterPosition() != RecyclerView.NO_POSITION) {
                final Walk walk = walks.get(getAdapterPosition());
                final MainActivity ma = (MainActivity) v.getContext();
                ma.showWalkFragment(walk.id);
            }
        }
    }

}
