/*
 * Shows messages in a RecyclerView, one thread_row per message. onBindViewHolder sets the header's
 * colours from the unread flag, writes a relative time, picks the info text and avatar by message
 * type, and attaches a MessageClickListener to the options icon. A row tap either marks a readable
 * message as read and opens its thread in MainActivity, or forwards the tap to the options icon so
 * the same popup menu appears. The adapter works on the caller's list directly and changes the
 * unread flag of its messages in place.
 */
package pl.torderix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import pl.torderix.rest.dto.Message;
import pl.torderix.rest.enums.MessageType;

public class ThreadsAdapter extends RecyclerView.Adapter<ThreadsAdapter.ViewHolder> {

    /**
     * Assigned by reference; the unread flag of these messages is changed in place when a row is
     * opened.
     */
    private List<Message> messages;

    public ThreadsAdapter(final List<Message> messages) {
        this.messages = messages;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thread_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Message message = messages.get(position);
        final Context context = holder.context;

        // The two colours swap between text and background, so an unread header is drawn inverted
        // compared with a read one.
        holder.headerTextView.setTextColor(ContextCompat.getColor(context, message.unread ? R.color.primaryLightColor : R.color.textPrimaryColor));
        holder.headerTextView.setBackgroundColor(ContextCompat.getColor(context, message.unread ? R.color.textPrimaryColor : R.color.primaryLightColor));

        // Minute resolution, so a message from 90 seconds ago reads as about one minute ago, not
        // in seconds.
        final CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(message.date.getTime(),
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
        holder.headerTextView.setText(relativeTimeSpanString);

        // message.friend is read for every type, including DOG, so each message needs a non-null
        // friend.
        final String accountName = message.friend.accountName;
        switch (message.type) {
            case INVITATION:
                holder.infoTextView.setText(Html.fromHtml(String.format(context.getString(R.string.message_invitation), accountName)));
                break;
            case WALK:
                holder.infoTextView.setText(Html.fromHtml(String.format(context.getString(R.string.message_walk), accountName)));
                break;
            case STANDARD:
                String text = String.format(context.getString(R.string.message_received), accountName);
                // A STANDARD message that was not received uses the sent wording instead of the
                // received one.
                if (!message.received) {
                    text = String.format(context.getString(R.string.message_sent), accountName);
                }
                holder.infoTextView.setText(Html.fromHtml(text));
                break;
            // DOG messages get a fixed avatar here. The avatar block below skips DOG, so this
            // image is not replaced.
            case DOG:
                holder.infoTextView.setText(Html.fromHtml(context.getString(R.string.message_torderix)));
                Picasso.with(context).cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.drawable.wiadomosciavatar__user_pies);
                break;
        }
        // For every other type, a non-empty friend image URL is loaded as an oval. Otherwise any
        // pending load is cancelled and the default avatar is set, so a recycled row never keeps
        // an older picture.
        if (!MessageType.DOG.equals(message.type) && !TextUtils.isEmpty(message.friend.imageUrl)) {
            Picasso.with(context).load(message.friend.imageUrl).transform(new RoundedTransformationBuilder()
                    .oval(true)
                    .build())
                    .into(holder.imageView);
        } else if (!MessageType.DOG.equals(message.type)) {
            Picasso.with(context).cancelRequest(holder.imageView);
            Drawable defaultAvatar = ContextCompat.getDrawable(context, R.drawable.menu_boczne_avatar_user);
            holder.imageView.setImageDrawable(defaultAvatar);
        }

        // The options icon also depends on the unread flag, so it switches along with the inverted
        // header colours.
        int optionsIcon = R.drawable.wiadomosci_menu_kropki_poziome;
        if (message.unread) {
            optionsIcon = R.drawable.wiadomosci_menu_kropki_poziome_biale;
        }
        holder.messageOptionsImageView.setImageResource(optionsIcon);
        // A new listener is set on each bind, so the menu always acts on the message now shown in
        // this row.
        holder.messageOptionsImageView.setOnClickListener(new MessageClickListener(context, message));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only standard and dog messages open a thread; others show the options menu
                final boolean readable = MessageType.STANDARD.equals(message.type) || MessageType.DOG.equals(message.type);
                if (readable && holder.context instanceof MainActivity) {
                    // The row is located again with indexOf rather than the bind position, because
                    // the list may have shifted since this listener was created.
                    message.unread = false;
                    notifyItemChanged(messages.indexOf(message));
                    ((MainActivity) holder.context).showThreadFragment(message);
                } else {
                    // Non-readable types reuse the options icon's click, so tapping the row opens
                    // the same popup menu.
                    v.findViewById(R.id.messageOptions).performClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Static, unlike the other adapters' holders, because it never reads the adapter's list; the
     * click logic is set in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.messageHeader)
        TextView headerTextView;
        @BindView(R.id.messageInfo)
        TextView infoTextView;
        @BindView(R.id.accountImage)
        ImageView imageView;
        @BindView(R.id.messageOptions)
        ImageView messageOptionsImageView;
        Context context;

        public ViewHolder(final View v) {
            super(v);
            ButterKnife.bind(this, v);
            context = v.getContext();
        }

    }

}
