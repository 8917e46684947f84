/*
 * Lists the user's walks for a chosen period (day, week, month or all), with total time and
 * distance above the list. Choosing a period loads local walks from WalkRepository, drops those
 * that started before the period, and then asks the REST API for walks from the same day. On
 * success the local and server walks are merged; on failure only the local ones are shown. Either
 * way they are sorted and pushed into the adapter-backed walks list. tempWalks carries the local
 * walks from the request to the matching reply and is cleared after each use. deleteWalk removes a
 * walk locally or through the API and updates the list in place.
 */
package pl.torderix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.adapter.WalksAdapter;
import pl.torderix.extension.EmptyRecyclerView;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.RestResponse;
import pl.torderix.rest.dto.Walk;
import pl.torderix.rest.dto.WalkStats;
import pl.torderix.sync.WalkRepository;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RoutesListFragment extends Fragment implements Callback<List<Walk>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RoutesListFragment.class);

    private MainActivity activity;

    @BindView(R.id.empty) TextView emptyView;

    @BindView(R.id.time) TextView timeTextView;

    @BindView(R.id.distance) TextView distanceTextView;

    @BindView(R.id.walksList) EmptyRecyclerView walksListView;

    @BindView(R.id.arrowDown) ImageView arrowDown;

    @BindViews({
            R.id.dayButton,
            R.id.weekButton,
            R.id.monthButton,
            R.id.allButton
    }) List<Button> buttons;

    RecyclerView.Adapter adapter;

    /**
     * Backing list shared with WalksAdapter; it is cleared and refilled in place so the adapter
     * keeps the same list.
     */
    private List<Walk> walks = new ArrayList<>();

    private List<Walk> tempWalks = new ArrayList<>();

    /**
     * The button of the current period; replies for any other period are dropped. It outlives the
     * view, so a recreated view keeps the earlier period.
     */
    private View selectedButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_routes, container, false);

        ButterKnife.bind(this, view);

        // show back button
        arrowDown.setVisibility(View.VISIBLE);

        walksListView.setHasFixedSize(true);
        walksListView.setEmptyView(emptyView);

        // set layout manager to display vertically
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        walksListView.setLayoutManager(layoutManager);

        // create adapter and link with list
        adapter = new WalksAdapter(walks);
        walksListView.setAdapter(adapter);

        // The first display selects the day period. When the view is recreated, the old selection
        // has the same id, so only the highlight is restored and walks keeps its earlier contents
        // without a new request.
        changePeriod(selectedButton == null ? buttons.get(0) : selectedButton);

        refreshStatsView();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @OnClick({R.id.dayButton, R.id.weekButton, R.id.monthButton, R.id.allButton})
    public void changePeriod(View view) {
        // Highlighting matches by id, so a view from an earlier layout still highlights the right
        // button.
        for (Button button : buttons) {
            if (button.getId() == view.getId()) {
                button.setBackgroundResource(R.drawable.button);
                button.setTextColor(ContextCompat.getColor(activity, R.color.primaryLightColor));
            } else {
                button.setBackgroundResource(R.drawable.button_light);
                button.setTextColor(ContextCompat.getColor(activity, R.color.textPrimaryColor));
            }
        }

        if (selectedButton == null || view.getId() != selectedButton.getId()) {
            selectedButton = view;

            Date dateFrom = getDateFrom(view.getId());

            // A null dateString, from the all button, skips the filter below and is passed to the
            // API unchanged.
            String dateString = null;

            if (dateFrom != null) {
                dateString = DateFormat.format("yyyy-MM-dd", dateFrom).toString();
            }

            // Local walks of the period are loaded first and merged with the API response in
            // success; on failure, only the local walks are shown. Like the server, the period
            // starts at the day of dateFrom.
            tempWalks = WalkRepository.of(activity).findAllWalks();
            for (Iterator<Walk> iterator = tempWalks.iterator(); dateString != null && iterator.hasNext(); ) {
                // Zero-padded yyyy-MM-dd strings sort in date order, so a string compare keeps
                // walks from the first day onward. A walk from earlier on that day compares equal
                // and is kept, even though it precedes the week or month cutoff time.
                if (DateFormat.format("yyyy-MM-dd", iterator.next().startDate).toString().compareTo(dateString) < 0) {
                    iterator.remove();
                }
            }

            // Each request keeps its own local walks, and the reply of a period no longer selected
            // is dropped.
            final List<Walk> periodWalks = tempWalks;
            final View period = view;
            TordeRix.api.getWalksFromDate(dateString, RestCallback.with(activity, new Callback<List<Walk>>() {
                @Override
                public void success(List<Walk> walks, Response response) {
                    if (period == selectedButton) {
                        tempWalks = periodWalks;
                        RoutesListFragment.this.success(walks, response);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (period == selectedButton) {
                        tempWalks = periodWalks;
                        RoutesListFragment.this.failure(error);
                    }
                }
            }));
        }
    }

    @OnClick(R.id.arrowDown)
    public void back() {
        activity.onBackPressed();
    }

    @Override
    public void success(List<Walk> walks, Response response) {
        LOGGER.info("success");

        tempWalks.addAll(walks);

        updateAdapter(tempWalks);
        // Clearing also empties the periodWalks list captured by the request, since tempWalks
        // refers to it; the walks were already copied into this.walks by updateAdapter.
        tempWalks.clear();

        refreshStatsView();
    }

    @Override
    public void failure(RetrofitError error) {
        LOGGER.error("walks fetch error", error);

        updateAdapter(tempWalks);
        tempWalks.clear();

        refreshStatsView();
    }

    private void updateAdapter(List<Walk> walks) {
        // clear current data
        this.walks.clear();

        // Sorts the given list in place by startDate, earliest first.
        Collections.sort(walks, new Comparator<Walk>() {
            @Override
            public int compare(Walk w1, Walk w2) {
                return w1.startDate.compareTo(w2.startDate);
            }
        });

        // add the new data
        this.walks.addAll(walks);

        // notify change
        adapter.notifyDataSetChanged();

        // The scroll resets to the first row, which holds the earliest walk.
        walksListView.scrollToPosition(0);
    }

    public void deleteWalk(Walk walk) {
        if (walk.id != null && walk.id.contains("content://")) {
            WalkRepository.of(activity).deleteWalk(walk.id);
        } else {
            TordeRix.api.deleteWalk(walk.id, RestCallback.with(activity, RestResponse.class));
        }

        // The index is taken before removal so that notifyItemRemoved names the row that
        // disappears.
        int position = walks.indexOf(walk);

        walks.remove(walk);

        refreshStatsView();

        adapter.notifyItemRemoved(position);
    }

    private Date getDateFrom(int id) {
        // Day starts at today's midnight in the default time zone. Week and month subtract 7 and
        // 31 days from the current moment, keeping the time of day. Any other id, such as
        // allButton, returns null for no lower bound.
        GregorianCalendar calendar = new GregorianCalendar();
        Date date = null;

        switch (id) {
            case R.id.dayButton:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                date = calendar.getTime();

                break;
            case R.id.weekButton:
                calendar.add(Calendar.DAY_OF_YEAR, -7);

                date = calendar.getTime();

                break;
            case R.id.monthButton:
                calendar.add(Calendar.DAY_OF_YEAR, -31);

                date = calendar.getTime();

                break;
        }

        return date;
    }

    private void refreshStatsView() {
        // Totals cover only the walks currently listed, so they follow the chosen period and any
        // deletions.
        WalkStats stats = new WalkStats();

        for (Walk walk : walks) {
            stats.add(walk);
        }

        timeTextView.setText(stats.getFriendlyDuration());
        distanceTextView.setText(stats.getFriendlyDistance());
    }
}
