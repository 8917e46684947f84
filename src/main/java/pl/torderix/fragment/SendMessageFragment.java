/*
 * Lets the user write a message to the friend held in the fragment's "message" argument and posts
 * it with TordeRix.api.sendMessage. onAttach stores the host MainActivity. onCreateView fills the
 * header and avatar from the argument, then uses that activity to reach the keyboard service. send
 * is bound to the send button. It submits non-empty text and relies on the response callback to
 * leave the screen.
 */
package pl.torderix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.activity.MainActivity;
import pl.torderix.rest.RestCallback;
import pl.torderix.rest.dto.Message;
import pl.torderix.rest.dto.RestResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Composes a message to the friend carried in the "message" argument and sends it through
 * TordeRix.api.
 */
public class SendMessageFragment extends Fragment {

    /**
     * This is assigned in onAttach, which the fragment lifecycle runs before onCreateView, and it
     * is used for system services, toasts and navigating back.
     */
    private MainActivity activity;

    @BindView(R.id.messageText)
    EditText messageText;

    @BindView(R.id.messageHeader)
    TextView headerText;

    @BindView(R.id.accountImage)
    ImageView imageView;

    /**
     * This is read from the arguments in onCreateView, and send takes the recipient id from its
     * friend.
     */
    private Message message;

    public SendMessageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_send, container, false);
        ButterKnife.bind(this, view);

        message = (Message) getArguments().getSerializable("message");

        // Without a message argument, the screen shows no header or avatar and the keyboard is not
        // opened.
        if (message != null) {
            // The avatar is loaded only when a URL is present and is clipped to an oval; otherwise
            // the layout's own image stays.
            if (!TextUtils.isEmpty(message.friend.imageUrl)) {
                Picasso.with(imageView.getContext())
                        .load(message.friend.imageUrl)
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .into(imageView);
            }

            // The header string is formatted with the friend's account name. Focus then moves to
            // the text box, so the keyboard forced open next types into it.
            headerText.setText(getString(R.string.message_send_to_header, message.friend.accountName));
            messageText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @OnClick(R.id.sendBtn)
    public void send() {
        String messageContent = messageText.getText().toString();
        // Empty text is ignored: no request is made and the keyboard is left as it is.
        if (!TextUtils.isEmpty(messageContent)) {
            // A failure is shown by RestCallback, and the text stays for another try.
            TordeRix.api.sendMessage(message.friend.id, messageContent, RestCallback.with(activity, new Callback<RestResponse>() {
                @Override
                public void success(RestResponse restResponse, Response response) {
                    Toast.makeText(activity.getApplicationContext(), R.string.message_sent_info, Toast.LENGTH_SHORT).show();
                    // The app navigates back only after the server confirms the send, and only
                    // while the user has not already left.
                    if (isAdded()) {
                        activity.onBackPressed();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            }));

            // The keyboard is hidden right after the request is queued, without waiting for the
            // server's response.
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }
}
