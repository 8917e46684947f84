/*
 * Base for server responses that carry a status (default "ok"), a plain message and a key that
 * names a localized string resource.
 */
package pl.torderix.rest.dto;

import android.content.Context;
import android.content.res.Resources;

abstract class LocalizedRestReponse {

    public String status = "ok";
    public String message;
    public String messageLocKey;

    /**
     * Looks messageLocKey up as one of this app's string resources. For an unknown key
     * getIdentifier yields 0, getString then throws NotFoundException, and the result stays empty.
     */
    public String getLocalizedMessage(Context context) {
        String localizedMessage = "";
        try {
            int id = context.getResources().getIdentifier(messageLocKey, "string", context.getPackageName());
            localizedMessage = context.getString(id);
        } catch (Resources.NotFoundException e) { // do nothing if not found
        }
        return localizedMessage;
    }
}
