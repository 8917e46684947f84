/*
 * Shows friends in a RecyclerView, inflating one friends_row per entry with a name, a round avatar
 * and an activity indicator. onBindViewHolder fills a recycled holder from the list entry at its
 * position. A tap on a row looks the friend up again by the holder's current adapter position and
 * asks MainActivity to open that friend's profile. The adapter reads the caller's list directly,
 * so binds and clicks see whatever it holds at that moment.
 */
package pl.torderix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.util.List;

import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.rest.dto.Friend;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    /**
     * Assigned by reference in the constructor, so a caller that changes this list must also
     * notify the adapter.
     */
    private List<Friend> friends;

    public FriendsAdapter(final List<Friend> friends) {
        this.friends = friends;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friends_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Friend friend = friends.get(position);
        final Context context = holder.context;

        holder.textView.setText(friend.accountName);
        // A null or empty URL falls back to the bundled avatar, and a load still pending for the
        // row is cancelled. Both branches set the image, so a recycled row never keeps the
        // previous friend's picture.
        if (!TextUtils.isEmpty(friend.imageUrl)) {
            Picasso.with(context).load(friend.imageUrl).transform(new RoundedTransformationBuilder()
                    .oval(true)
                    .build())
                    .into(holder.imageView);
        } else {
            Picasso.with(context).cancelRequest(holder.imageView);
            Drawable defaultAvatar = ContextCompat.getDrawable(context, R.drawable.menu_boczne_avatar_user);
            holder.imageView.setImageDrawable(defaultAvatar);
        }

        // GONE rather than INVISIBLE, so an inactive friend's indicator takes no space in the row.
        holder.indicator.setVisibility(friend.active ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Not static, so onClick can read the enclosing adapter's friends list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.grid_item_label)
        TextView textView;
        @BindView(R.id.accountImage)
        ImageView imageView;
        @BindView(R.id.walkIndicator)
        ImageView indicator;
        Context context;

        public ViewHolder(final View v) {
            super(v);
            ButterKnife.bind(this, v);
            itemView.setOnClickListener(this);
            context = v.getContext();
        }

        @Override
        public void onClick(final View v) {
            // Clicks are ignored when the context is not a MainActivity, and while the holder has
            // no adapter position, for example after its item was removed but before the next
            // layout.
            if (v.getContext() instanceof MainActivity && getAdapterPosition() != RecyclerView.NO_POSITION) {
                final Friend friend = friends.get(getAdapterPosition());
                final MainActivity ma = (MainActivity) v.getContext();
                ma.showProfileFragment(friend.id);
            }
        }
    }

}
