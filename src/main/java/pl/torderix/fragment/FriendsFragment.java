/*
 * Shows a grid of friends loaded from the REST api or, when a "searchParams" argument is given,
 * pages of search results. The fragment is its own Retrofit callback: callRest issues the request,
 * and success appends the returned friends to the shared friends list that the adapter displays.
 * In search mode, a scroll listener raises page and calls callRest whenever the last item comes
 * into view, and the loading flag blocks overlapping requests. Without searchParams, one request
 * is made. onAttach must have stored the MainActivity before onCreateView, because the column
 * count and the search callback use it.
 */
package pl.torderix.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.adapter.FriendsAdapter;
import pl.torderix.extension.EmptyRecyclerView;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.Friend;
import pl.torderix.rest.dto.UserSearch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendsFragment extends Fragment implements Callback<List<Friend>> {

	private static final Logger LOGGER = LoggerFactory.getLogger(FriendsFragment.class);

	@BindView(R.id.friendsListView) EmptyRecyclerView recyclerView;
	@BindView(R.id.empty) TextView emptyView;

	private MainActivity activity;
	private GridLayoutManager layoutManager;
	private RecyclerView.Adapter adapter;
	/**
	 * Created once in onCreate and handed to the adapter, so the adapter sees every later add or
	 * remove. It lives across view recreation, as page does.
	 */
	private List<Friend> friends;
	private UserSearch searchParams;
	/**
	 * Null until the first view is built. Because it stays non-null afterwards, a recreated view
	 * does not repeat the first request or reset the list.
	 */
	private Integer page;
	/**
	 * True while a next page is being fetched. It stays true after an empty page, so no further
	 * pages are requested.
	 */
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friends = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_friends_list, container, false);
		ButterKnife.bind(this, view);

		if (getArguments() != null) {
			searchParams = (UserSearch) getArguments().getSerializable("searchParams");
		}

		emptyView.setText(getResources().getString(searchParams != null ? R.string.no_results : R.string.no_friends));

		recyclerView.setHasFixedSize(true);
		recyclerView.setEmptyView(emptyView);
		layoutManager = new GridLayoutManager(activity, getColumnsCount());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new FriendsAdapter(friends);
		recyclerView.setAdapter(adapter);

		if (page == null) {
			page = 1;
			callRest();
		}

		if (searchParams != null) {

			// load next page of search results when the end of the list is reached
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

					int visibleItemCount = layoutManager.getChildCount();
					int totalItemCount = layoutManager.getItemCount();
					int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

					// For example, 6 visible items starting at position 14 out of 20 gives 6 + 14
					// >= 20, so the next page is requested once.
					if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
						if (!loading) {
							loading = true;
							page++;
							callRest();
						}
					}
				}
			});
		}

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MainActivity) {
			this.activity = (MainActivity) context;
		}
	}

	@Override
	public void success(List<Friend> restFriends, Response response) {

		// Index where the new items begin. For example, with 20 friends shown and 10 returned,
		// positions 20 to 29 are reported as inserted.
		int positionStart = this.friends.size();

		// add to fragment friends list all users from rest api response
		for (Friend friend : restFriends) {
			this.friends.add(friend);
		}

		// refresh list
		if (page == 1) {
			// The first page rebinds the whole list. Later pages only announce the appended range,
			// so existing rows keep their state.
			adapter.notifyDataSetChanged();
		}
		else {
			adapter.notifyItemRangeInserted(positionStart, restFriends.size());
		}

		// An empty page means the results are exhausted, so loading stays true and further
		// scrolling triggers no requests.
		this.loading = restFriends.size() == 0;
	}

	@Override
	public void failure(RetrofitError error) {
		LOGGER.error("friends fragment rest error", error);
		// The failed page is requested again by the next scroll.
		page--;
		loading = false;
	}

	public void removeFriendFromFriendsFragment(Friend friendToRemove) {
		for (Friend friend : this.friends) {
			// Matches by id rather than by object identity. Only the first matching friend is
			// removed.
			if (friend.id.equals(friendToRemove.id)) {

				// remove from fragment friends list
				this.friends.remove(friend);

				// refresh list
				adapter.notifyDataSetChanged();

				// Leaving the loop right after the removal means the for-each iterator is never
				// advanced over the modified list, which would throw
				// ConcurrentModificationException.
				break;
			}
		}
	}

	private int getColumnsCount() {
		Point size = new Point();
		// Each cell is taken as 150 dp wide. For example, a 1080 px display at density 3 gives 450
		// px cells, and 1080 / 450 truncates to 2 columns.
		float itemDefaultWidth = 150 * getResources().getDisplayMetrics().density;
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		int columns = (int) (size.x / itemDefaultWidth);
		return columns;
	}

	private void callRest() {
		if (searchParams == null) {
			// The plain friends list is requested without a page number and without the
			// RestCallback wrapper.
			TordeRix.api.getFriends(this);
		}
		else {
			TordeRix.api.searchFriends(searchParams, page, RestCallback.with(activity, this));
		}
	}

	@SuppressWarnings("unused")
	private void inviteFacebookFriends() {

		// The invite dialog opens only when the Facebook SDK reports that it can be shown;
		// otherwise the call does nothing.
		if (AppInviteDialog.canShow()) {

			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl("https://petapp.example/")
					.setPreviewImageUrl("https://petapp.example/static/front/img/logo.png")
					.build();

			AppInviteDialog.show(this, content);
		}
	}
}
