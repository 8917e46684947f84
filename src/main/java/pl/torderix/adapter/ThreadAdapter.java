package pl.torderix.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.torderix.R;
import pl.torderix.rest.dto.Message;

/**
 * One row per message of a thread: its text and relative time in a bubble, received ones at the
 * start, sent ones at the end.
 */
public class ThreadAdapter extends RecyclerView.Adapter<ThreadAdapter.ViewHolder> {

    private List<Message> messages;

    public ThreadAdapter(final List<Message> messages) {
        this.messages = messages;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thread_message_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Message message = messages.get(position);

        holder.textView.setText(message.message);
        // Same minute resolution as the threads list; ThreadFragment rebinds every minute.
        holder.dateView.setText(DateUtils.getRelativeTimeSpanString(message.date.getTime(),
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS));

        // Both branches set background and gravity, so a recycled row drops its previous side.
        if (message.received) {
            holder.rowView.setBackgroundResource(R.drawable.bubble_received);
            holder.rowView.setGravity(Gravity.START);
        } else {
            holder.rowView.setBackgroundResource(R.drawable.bubble_sent);
            holder.rowView.setGravity(Gravity.END);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowView;
        TextView textView;
        TextView dateView;

        public ViewHolder(final View v) {
            super(v);
            rowView = (LinearLayout) v.findViewById(R.id.messageRow);
            textView = (TextView) v.findViewById(R.id.messageText);
            dateView = (TextView) v.findViewById(R.id.messageDate);
        }
    }
}
