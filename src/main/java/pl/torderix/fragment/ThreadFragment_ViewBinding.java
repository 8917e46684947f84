/*
 * Looks up the input wrapper, the text field and the list by id in the source, assigns them to the
 * ThreadFragment's fields, and routes send-button clicks to sendMessage. unbind clears all of
 * these and may be called only once. The string passed to each lookup names the field or method
 * the view is for.
 */
package pl.torderix.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import pl.torderix.R;
import pl.torderix.extension.EmptyRecyclerView;

public class ThreadFragment_ViewBinding<T extends ThreadFragment>
        implements Unbinder {

    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    protected T target;

    /**
     * Kept so that unbind can remove the click listener it set.
     */
    private View sendButton;

    public ThreadFragment_ViewBinding(final T target, Finder finder, Object source) {

        this.target = target;

        target.inputWrapper = finder.findRequiredView(source, R.id.messageInputWrapper, "field 'inputWrapper'");
        target.textView = finder.findRequiredViewAsType(source, R.id.message, "field 'textView'",
                TextView.class);
        target.recyclerView = finder.findRequiredViewAsType(source, R.id.messagesListView,
                "field 'recyclerView'", EmptyRecyclerView.class);

        View view = finder.findRequiredView(source, R.id.sendButton, "method 'sendMessage'");
        sendButton = view;
        // Debounces repeated clicks before calling sendMessage on the target.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {

                target.sendMessage();
            }
        });
    }

    @Override
    public void unbind() {

        T target = this.target;
        // A second unbind call throws, because the target was already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.inputWrapper = null;
        target.textView = null;
        target.recyclerView = null;

        // Detaching the listener stops the button from calling sendMessage on the fragment after
        // unbinding.
        sendButton.setOnClickListener(null);
        sendButton = null;

        this.target = null;
    }
}
