/*
 * Login result: access token and basic user details.
 */
package pl.torderix.rest.dto;

import android.text.TextUtils;

import java.io.Serializable;

public class LoginResponse extends LocalizedRestReponse implements Serializable {

    public Long id;
    public String accessToken;
    public String login;
    public String firstName;
    public String lastName;
    public String imageUrl;

    /**
     * Falls back in order: first and last name on two lines when both are non-empty, else the
     * login, else "#" plus the id, so id 42 gives "#42".
     */
    public String getDisplayName() {
        String displayName;
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            displayName = firstName + "\n" + lastName;
        } else if (!TextUtils.isEmpty(login)) {
            displayName = login;
        } else {
            displayName = "#" + id;
        }
        return displayName;
    }
}
