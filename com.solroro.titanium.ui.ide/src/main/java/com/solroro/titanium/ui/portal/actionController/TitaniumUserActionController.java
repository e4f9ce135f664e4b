/*
 * Answers the portal's request for the signed-in user's details as a JSON object of six string
 * fields. If nobody is signed in, it returns JSON_ERROR instead. The "hash" field is the MD5 hex
 * digest of the trimmed username, computed by getMD5Hash. Configuration state changes are ignored.
 */
package com.solroro.titanium.ui.portal.actionController;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.user.TitaniumUser;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.aptana.configurations.processor.ConfigurationStatus;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.portal.ui.dispatch.IBrowserNotificationConstants;
import com.aptana.portal.ui.dispatch.actionControllers.AbstractActionController;
import com.aptana.portal.ui.dispatch.actionControllers.ControllerAction;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Controller for handling user actions in Titanium that does not come from an specific view (action requests)
 * 
 */
public class TitaniumUserActionController extends AbstractActionController {

    /**
     * JSON keys of the getUser result.
     */
    private static final String USER_NAME = "name";
    private static final String USER_EMAIL = "email";
    private static final String USER_ID = "id";
    private static final String USER_GUID = "guid";
    private static final String USER_EMAIL_HASH = "hash";

    private static final String USER_SUBSCRIPTION_LEVEL = "subscription";

    /**
     * Get the user information
     */
    @ControllerAction
    public Object getUser() {

        // Nothing is built when no user is signed in; the request gets JSON_ERROR.
        TitaniumUser signedInUser = TitaniumCorePlugin.getDefault().getUserManager().getSignedInUser();
        if (signedInUser != null) {
            // The username is stored under the "email" key and is also the input for the hash.
            String email = signedInUser.getUsername();
            String userName = signedInUser.getDisplayName();
            String uid = signedInUser.getUID();
            String guid = signedInUser.getGUID();

            Map<String, String> userInfo = new HashMap<String, String>();

            // Each value goes through StringUtil.getStringValue before it is stored in the map.
            userInfo.put(USER_ID, StringUtil.getStringValue(uid));
            userInfo.put(USER_GUID, StringUtil.getStringValue(guid));
            userInfo.put(USER_NAME, StringUtil.getStringValue(userName));
            userInfo.put(USER_EMAIL, StringUtil.getStringValue(email));
            // The raw username is hashed, so a null username gives an empty hash.
            userInfo.put(USER_EMAIL_HASH, getMD5Hash(email));
            userInfo.put(USER_SUBSCRIPTION_LEVEL, StringUtil.getStringValue(signedInUser.getSubscriptionLevel()));

            return JSON.toString(userInfo);
        }

        return IBrowserNotificationConstants.JSON_ERROR;
    }

    /**
     * Able to get the MD5 hash of a passed value
     * 
     * @param value
     * @return - Returns the string of numbers and letters in lower case
     */
    private String getMD5Hash(String value) {
        // Null input and a hashing failure both return "", so callers cannot tell them apart.
        if (value == null) {
            return "";
        }

        try {
            byte[] strBytes = value.trim().getBytes("UTF-8");

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(strBytes);

            StringBuilder buff = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // ORing with 0x100 forces three hex digits, and substring(1, 3) keeps the last
                // two, which preserves leading zeros: byte 0x0A becomes 0x10A, then "10a", then
                // "0a". The 16 digest bytes give 32 characters.
                buff.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1, 3));
            }

            return buff.toString().toLowerCase();
        } catch (Exception e) {
            // The failure is logged, and execution falls through to the empty-string result.
            IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), "Error digesting the string's MD5", e,
                    "com.solroro.titanium.core/debug");
        }

        return "";
    }

    /**
     * Required by the base class; user actions do not react to configuration changes.
     */
    @Override
    public void configurationStateChanged(ConfigurationStatus status, Set<String> attributesChanged) {
        // Nothing to do

    }
}
