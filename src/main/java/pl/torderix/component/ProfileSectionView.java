/*
 * Section with a header and a content text that hides itself when it has nothing to show; it
 * inflates component_profile_section, binds both TextViews, and recomputes its visibility after
 * each content or optional-flag change.
 */
package pl.torderix.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pl.torderix.R;

public class ProfileSectionView extends LinearLayout {

    @BindView(R.id.header) TextView header;

    @BindView(R.id.content) TextView content;

    private boolean optionalContent = false;

    public ProfileSectionView(Context context) {
        this(context, null);
    }

    public ProfileSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_profile_section, this, true);
        ButterKnife.bind(this, getRootView());
    }

    public void setHeader(String headerText) {
        header.setText(headerText);
    }

    public void setHeader(int headerStringId) {
        header.setText(getContext().getString(headerStringId));
    }

    public void setContent(String contentText) {
        content.setText(contentText);
        setVisibilities();
    }

    public void setOptionalContent(boolean optional) {
        optionalContent = optional;
        setVisibilities();
    }

    /**
     * Reads the text back from the view, so the flag and the content can be set in any order.
     * Empty and optional keeps the header with the content gone; empty and not optional hides the
     * whole section; any text shows both. Example: setContent("") hides the section, then
     * setOptionalContent(true) shows the header alone.
     */
    private void setVisibilities() {
        String contentText = content.getText().toString();
        if (TextUtils.isEmpty(contentText)) {
            if (optionalContent) {
                setVisibility(VISIBLE);
                content.setVisibility(GONE);
            }
            else {
                setVisibility(GONE);
            }
        }
        else {
            setVisibility(VISIBLE);
            content.setVisibility(VISIBLE);
        }
    }
}
