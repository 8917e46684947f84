/*
 * Opens a popup menu of actions for one message and carries out the chosen action. onClick
 * inflates messages_popup_menu and makes visible the items that fit the message's type.
 * onMenuItemClick then sends the choice either to the current ThreadsFragment or to MainActivity,
 * using the context and message given at construction. The context must be a MainActivity whose
 * current fragment is a ThreadsFragment. Otherwise the cast fails, the error is logged and
 * reported, and the click returns false.
 */
package pl.torderix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;

import com.google.firebase.crash.FirebaseCrash;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.fragment.ThreadsFragment;
import pl.torderix.rest.dto.Message;

public class MessageClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageClickListener.class);

    Context context;
    Message message;

    public MessageClickListener(Context context, Message message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void onClick(final View v) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.messages_popup_menu);
        Menu menu = popupMenu.getMenu();

        // The switch only turns items on and has no default, so a type outside these four makes no
        // extra items visible.
        switch (message.type) {
            case INVITATION:
                menu.findItem(R.id.acceptInvitation).setVisible(true);
                menu.findItem(R.id.rejectInvitation).setVisible(true);
                menu.findItem(R.id.seeProfile).setVisible(true);
                break;
            case WALK:
                menu.findItem(R.id.seeOnMap).setVisible(true);
                menu.findItem(R.id.deleteMessage).setVisible(true);
                menu.findItem(R.id.seeProfile).setVisible(true);
                break;
            case STANDARD:
                menu.findItem(R.id.seeMessage).setVisible(true);
                menu.findItem(R.id.deleteMessage).setVisible(true);
                menu.findItem(R.id.seeProfile).setVisible(true);
                break;
            case DOG:
                menu.findItem(R.id.seeMessage).setVisible(true);
                menu.findItem(R.id.deleteMessage).setVisible(true);
                // Dog messages may carry a link that can be opened in the browser
                if (URLUtil.isValidUrl(message.message)) {
                    menu.findItem(R.id.ding).setVisible(true);
                }
                break;
        }

        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        try {
            // This cast runs before the switch, so even the items that only use MainActivity need
            // the current fragment to be a ThreadsFragment.
            final ThreadsFragment fragment = (ThreadsFragment) ((MainActivity) context).getCurrentFragment();
            switch (item.getItemId()) {
                case R.id.acceptInvitation:
                    fragment.acceptInvitation(message);
                    return true;
                case R.id.rejectInvitation:
                    fragment.rejectInvitation(message);
                    return true;
                case R.id.seeOnMap:
                    ((MainActivity) context).showMap(message);
                    return true;
                case R.id.seeMessage:
                    ((MainActivity) context).showThreadFragment(message);
                    return true;
                case R.id.deleteMessage:
                    fragment.deleteMessage(message);
                    return true;
                case R.id.seeProfile:
                    ((MainActivity) context).showProfileFragment(message.friend.id);
                    return true;
                // The message text is opened through an ACTION_VIEW intent. This case breaks
                // instead of returning, so the method ends by returning false.
                case R.id.ding:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.message));
                    context.startActivity(browserIntent);
                    break;
            }
        } catch(ClassCastException e){
            LOGGER.error("class cast exception", e);
            FirebaseCrash.report(e);
        }
        // Returned for the link item, for ids not handled above and after a failed cast.
        return false;
    }
}
