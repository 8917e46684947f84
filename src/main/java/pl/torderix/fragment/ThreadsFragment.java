/*
 * Lists message threads with the newest at the top. Page 1 is requested the first time the view is
 * built, and each later page is requested when scrolling reaches the last row; those pages are
 * appended at the end. Swipe-to-refresh and resume call fetchNewThreads, which asks for threads
 * newer than the top item's mid. It passes each one to onMessage, which replaces any entry with
 * the same id and puts the new one first. Delete, accept and reject call the API and remove the
 * row only on success. The messages list is shared with ThreadsAdapter, so each change is followed
 * by an adapter notify.
 */
package pl.torderix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.adapter.ThreadsAdapter;
import pl.torderix.extension.EmptyRecyclerView;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.Message;
import pl.torderix.rest.dto.RestResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ThreadsFragment extends Fragment implements Callback<List<Message>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadsFragment.class);

    private List<Message> messages = new ArrayList<>();
    /**
     * Outlives the view. Because it stays non-null after the first build, a rebuilt view reuses
     * the loaded list instead of asking for page 1 again.
     */
    private Integer page;
    private RecyclerView.Adapter adapter;
    private boolean fetched = false;
    /**
     * These are only written and read inside onScrolled.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private LinearLayoutManager layoutManager;
    private Handler datesRefreshHandler = new Handler();
    /**
     * Rebinds every row every 60000 ms. onResume posts it and onPause removes it.
     */
    private Runnable datesRefresher = new Runnable() {

        @Override
        public void run() {

            adapter.notifyDataSetChanged();
            datesRefreshHandler.postDelayed(this, 60000);
        }
    };

    /**
     * True while a page request is pending, and left true after an empty page so that paging
     * stops.
     */
    private boolean loading = false;
    private MainActivity activity;

    @BindView(R.id.messagesListView)
    EmptyRecyclerView recyclerView;

    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_threads, container, false);
        ButterKnife.bind(this, view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setEmptyView(ButterKnife.findById(view, R.id.empty));
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThreadsAdapter(messages);
        recyclerView.setAdapter(adapter);

        // Only the first build of the view loads page 1. Later builds give the existing list to a
        // new adapter.
        if (page == null) {
            page = 1;
            fetchThreads();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // Requests the next page once the last row is visible. loading blocks repeats
                // until a reply resets it.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    if (!loading) {
                        loading = true;
                        page++;
                        fetchThreads();
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each path of fetchNewThreads clears the refresh spinner.
                fetchNewThreads();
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
        datesRefreshHandler.postDelayed(datesRefresher, 60000);
        // A newer-thread pull needs a top item's mid, which exists only after a page has
        // succeeded.
        if (fetched) {
            fetchNewThreads();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        datesRefreshHandler.removeCallbacks(datesRefresher);
    }

    @Override
    public void success(List<Message> messages, Response response) {

        fetched = true;
        int positionStart = this.messages.size();
        for (Message message : messages) {
            this.messages.add(message);
        }

        // Page 1 refreshes everything. Later pages insert only the new range; for example, 15
        // existing rows and a reply of 15 give (15, 15).
        if (page == 1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(positionStart, messages.size());
        }
        // An empty page leaves loading true, so no further pages are requested.
        loading = messages.size() == 0;
    }

    @Override
    public void failure(RetrofitError error) {

        LOGGER.error("threads fragment rest error", error);
        // The failed page is requested again by the next scroll.
        page--;
        loading = false;
    }

    /**
     * indexOf uses Message equality. A message not in the list returns -1 and changes nothing, and
     * the adapter check lets this run before the view exists.
     */
    public void deleteMessageFromAdapter(final Message message) {

        int position = messages.indexOf(message);

        if (position == -1) {
            return;
        }

        messages.remove(position);

        if (adapter != null) {
            adapter.notifyItemRemoved(position);
        }
    }

    public void deleteMessage(final Message message) {

        Callback<RestResponse> callback = new Callback<RestResponse>() {

            @Override
            public void success(RestResponse restResponse, Response response) {

                // On success the row is removed after the toast. On failure the error is only
                // logged and the row stays.
                Toast.makeText(getContext(), R.string.message_deleted_info, Toast.LENGTH_SHORT)
                        .show();
                deleteMessageFromAdapter(message);
            }

            @Override
            public void failure(RetrofitError error) {

                LOGGER.error("delete message rest error", error);
            }
        };

        TordeRix.api.deleteThread(message.id, callback);
    }

    public void acceptInvitation(final Message message) {

        Callback<RestResponse> callback = new Callback<RestResponse>() {

            @Override
            public void success(RestResponse restResponse, Response response) {

                Toast.makeText(getContext(), R.string.invitation_accepted_info, Toast.LENGTH_SHORT)
                        .show();
                deleteMessageFromAdapter(message);
                // After accepting, the row is removed and the friend's profile is opened.
                activity.showProfileFragment(message.friend.id);
            }

            @Override
            public void failure(RetrofitError error) {

                LOGGER.error("accept invitation rest error", error);
            }
        };

        TordeRix.api.acceptInvitation(message.id, callback);
    }

    /**
     * Requires the adapter, so it can be used only after onCreateView.
     */
    public void refreshAdapter() {

        adapter.notifyDataSetChanged();
    }

    /**
     * Removes every entry whose id matches, then inserts the message at 0. For example, [A(5),
     * B(7)] with an incoming 7 becomes [B', A]. The iterator's remove is used so the loop can
     * delete while walking the list.
     */
    public void onMessage(Message message) {

        for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext(); ) {
            Message current = iterator.next();
            if (current.id.equals(message.id)) {
                iterator.remove();
            }
        }
        messages.add(0, message);
        // Removal and insertion can change any position, so the whole list is refreshed.
        adapter.notifyDataSetChanged();
    }

    public void rejectInvitation(final Message message) {

        Callback<RestResponse> callback = new Callback<RestResponse>() {

            @Override
            public void success(RestResponse restResponse, Response response) {

                Toast.makeText(getContext(), R.string.invitation_rejected_info, Toast.LENGTH_SHORT)
                        .show();
                deleteMessageFromAdapter(message);
            }

            @Override
            public void failure(RetrofitError error) {

                LOGGER.error("reject invitation rest error", error);
            }
        };

        TordeRix.api.rejectInvitation(message.id, callback);
    }

    private void fetchThreads() {

        // A null marker asks by page number, and the reply goes to this fragment's success or
        // failure.
        TordeRix.api.getThreads(page, null, RestCallback.with(activity, this));
    }

    public void fetchNewThreads() {

        // An empty list has no mid to use as a marker, so it only stops the spinner.
        if (messages.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Passes no page, only the top item's mid, to ask for threads newer than it.
        TordeRix.api.getThreads(null, messages.get(0).mid, new Callback<List<Message>>() {

            @Override
            public void success(List<Message> messages, Response response) {

                // Reversing and then calling onMessage on each keeps the reply's order at the top.
                // For example, [x, y] is handled as y then x, leaving x first.
                Collections.reverse(messages);
                for (Message message : messages) {
                    onMessage(message);
                }

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error) {

                LOGGER.error("fetch new threads rest error", error);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
