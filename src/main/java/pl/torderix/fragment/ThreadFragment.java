/*
 * Shows one conversation thread, taken from the "message" argument, as a reversed list where index
 * 0 holds the newest message and is drawn at the bottom next to the input box. The first page is
 * requested when the enter animation ends, and each later page is requested when scrolling reaches
 * the far end of the list; the results are appended at the end of the list, which is drawn at the
 * top. handleNewMessage and fetchNewMessages insert at index 0 instead. The messages list is
 * shared with ThreadAdapter, and page and loading control paging between the scroll listener and
 * the callbacks.
 */
package pl.torderix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.adapter.ThreadAdapter;
import pl.torderix.extension.EmptyRecyclerView;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.CounterResponse;
import pl.torderix.rest.dto.Message;
import pl.torderix.rest.enums.MessageType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the callback for page requests, so success and failure below handle only the getThread
 * calls made by fetchMessagesPage.
 */
public class ThreadFragment extends Fragment implements Callback<List<Message>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadFragment.class);
    private MainActivity activity;
    /**
     * Held by reference by ThreadAdapter, so every change must be followed by a matching notify
     * call on the adapter.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Null until the first enter animation ends, then 1. Each scroll request increments it and
     * each failed page decrements it.
     */
    private Integer page;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * True while a page request is pending. It also stays true after an empty page, which stops
     * further paging.
     */
    private boolean loading = false;
    private Handler datesRefreshHandler = new Handler();
    /**
     * Set by the first successful page, so onResume only pulls newer messages once there is a top
     * message to compare against.
     */
    private boolean fetched = false;
    /**
     * Gives the id for every request, and its type decides whether the input area is shown.
     */
    private Message thread;
    /**
     * Rebinds every row every 60000 ms from onResume, until onPause removes it.
     */
    private Runnable datesRefresher = new Runnable() {

        @Override
        public void run() {

            adapter.notifyDataSetChanged();
            datesRefreshHandler.postDelayed(this, 60000);
        }
    };

    @BindView(R.id.messagesListView)
    EmptyRecyclerView recyclerView;

    @BindView(R.id.message)
    TextView textView;

    @BindView(R.id.messageInputWrapper)
    View inputWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fragment must be created with a Serializable Message under the "message" key.
        this.thread = (Message) getArguments().getSerializable("message");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_thread, container, false);
        ButterKnife.bind(this, view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEmptyView(ButterKnife.findById(view, R.id.empty));
        // activity is set in onAttach, which runs before onCreateView.
        layoutManager = new LinearLayoutManager(activity);
        // With reverse layout, adapter position 0 is drawn at the bottom, so newly inserted
        // messages appear beside the input.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThreadAdapter(messages);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // This fires once the last item is on screen. For example, 10 children starting at
                // position 40 of 50 gives 50 >= 50. The loading flag blocks further requests until
                // a reply decides again.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    if (!loading) {
                        loading = true;
                        page++;
                        fetchMessagesPage();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Each resume posts one refresher, and onPause removes it, so at most one stays pending.
        datesRefreshHandler.postDelayed(datesRefresher, 60000);
        if (fetched) {
            fetchNewMessages();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        datesRefreshHandler.removeCallbacks(datesRefresher);
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {

        Animation.AnimationListener listener = new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {

                // Loads page 1 only the first time the fragment enters, so a later re-entry keeps
                // the list and page it already has.
                if (enter && page == null) {
                    page = 1;
                    fetchMessagesPage();
                }
            }
        };

        Animation anim;
        if (enter) {
            anim = AnimationUtils.loadAnimation(activity, R.anim.enter_from_right);
            anim.setAnimationListener(listener);
        } else {
            anim = AnimationUtils.loadAnimation(activity, R.anim.exit_to_right);
        }
        return anim;
    }

    @Override
    public void success(List<Message> messages, Response response) {

        fetched = true;
        // New rows go after the existing ones. For example, with 20 rows and a reply of 20, the
        // range inserted is (20, 20).
        int positionStart = this.messages.size();
        for (Message message : messages) {
            this.messages.add(message);
        }
        adapter.notifyItemRangeInserted(positionStart, messages.size());
        // A non-empty page re-enables paging. An empty page leaves loading true, so the scroll
        // listener makes no more requests.
        loading = messages.size() == 0;
        if (MessageType.DOG.equals(thread.type)) {
            inputWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public void failure(RetrofitError error) {

        LOGGER.error("thread fragment rest error", error);
        // The failed page is requested again by the next scroll.
        page--;
        loading = false;
    }

    /**
     * Does nothing before the view exists. Otherwise it puts the message at index 0, and indexOf
     * then finds it at 0.
     */
    public void handleNewMessage(Message message) {

        if (adapter == null || recyclerView == null) {
            return;
        }

        messages.add(0, message);
        adapter.notifyItemInserted(messages.indexOf(message));
        recyclerView.smoothScrollToPosition(0);

        // Marks the thread read only when the message's friend id differs from the logged-in
        // user's id.
        if (!TordeRix.session.getLoginResponse().id.equals(message.friend.id)) {
            setThreadAsRead();
        }
    }

    /**
     * Sends the thread id to the API. On success, the activity badge shows the count returned.
     */
    public void setThreadAsRead() {

        Callback<CounterResponse> callback = new Callback<CounterResponse>() {

            @Override
            public void success(CounterResponse counterResponse, Response response) {

                activity.updateBadge(counterResponse.count.toString());

            }

            @Override
            public void failure(RetrofitError error) {

                LOGGER.error("set message as unread rest error", error);
            }
        };

        TordeRix.api.setThreadAsRead(thread.id, callback);
    }

    @OnClick(R.id.sendButton)
    public void sendMessage() {

        String text = textView.getText().toString();

        // Returns silently when there is no thread id, the text is empty, or the fragment is not
        // attached.
        if (thread.id == null || TextUtils.isEmpty(text) || !isAdded()) {
            return;
        }

        Callback<Message> originCallback = new Callback<Message>() {

            @Override
            public void success(Message message, Response response) {

                // The input is cleared only after the server returns the message. On failure the
                // text stays so it can be sent again.
                handleNewMessage(message);
                textView.setText("");
            }

            @Override
            public void failure(RetrofitError error) {

                LOGGER.error("send message rest error", error);
            }
        };

        RestCallback<Message> callback = RestCallback.with(activity, originCallback);
        TordeRix.api.replyThread(thread.id, text, callback);
    }

    public void fetchMessagesPage() {

        // A null third argument asks for a page by number. The reply reaches this fragment's
        // success or failure.
        TordeRix.api.getThread(thread.id, page, null, RestCallback.with(activity, this));
    }

    public void fetchNewMessages() {

        // Needs a top message with a mid, which serves as the marker for asking only for newer
        // messages.
        if (!isAdded() || messages.isEmpty() || messages.get(0).mid == null) {
            return;
        }

        Callback<List<Message>> callback = new Callback<List<Message>>() {

            @Override
            public void success(List<Message> messages, Response response) {

                // Reversing and then inserting each item at 0 keeps the reply's order. For
                // example, [a, b, c] becomes [c, b, a], and inserting those gives [a, b, c,
                // ...old].
                Collections.reverse(messages);
                for (Message message : messages) {
                    ThreadFragment.this.messages.add(0, message);
                }
                adapter.notifyItemRangeInserted(0, messages.size());
                // Jumps to position 0, the bottom of the reversed list, so the newest message is
                // visible.
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void failure(RetrofitError error) {

                LOGGER.error("fetch new messages rest error", error);
            }
        };

        TordeRix.api.getThread(thread.id, page, messages.get(0).mid, callback);
    }

    public Message getThread() {

        return thread;
    }
}
