/*
 * Holds at most one pending deeplink payload in a lazily created process-wide singleton, and turns
 * incoming URIs into such payloads. parseDeeplink checks a URI and builds a DeeplinkData. A caller
 * stores it with setData. Screens later read it by type: getDataIfMatches only looks at it, while
 * consumeData takes it and clears it so it is handled once.
 */
package com.minovex.business.library.bonus;

import android.net.Uri;
import android.text.TextUtils;

import com.minovex.business.CountryUtils;
import com.minovex.data.deeplink.DeeplinkData;

public class DeeplinkManager {

    private static DeeplinkManager instance;
    private DeeplinkData deeplinkData;

    private DeeplinkManager() {

    }

    public static DeeplinkManager getInstance() {
        if (instance == null) {
            instance = new DeeplinkManager();
        }
        return instance;
    }

    public void setData(DeeplinkData data) {
        deeplinkData = data;
    }

    /**
     * Returns the pending data only when its type equals requestType, then clears it, so a second
     * call with the same type returns null. A null stored value, a null type or a mismatch returns
     * null and leaves the data in place.
     */
    public DeeplinkData consumeData(String requestType) {
        if (deeplinkData == null || deeplinkData.type == null) {
            return null;
        }

        if (deeplinkData.type.equals(requestType)) {
            DeeplinkData data = deeplinkData;
            deeplinkData = null;
            return data;
        } else {
            return null;
        }
    }

    public DeeplinkData getData() {
        return deeplinkData;
    }

    /**
     * Uses the same matching as consumeData but never clears, so repeated calls keep returning the
     * same object.
     */
    public DeeplinkData getDataIfMatches(String requestType) {
        if (deeplinkData == null || deeplinkData.type == null) {
            return null;
        }

        if (deeplinkData.type.equals(requestType)) {
            return deeplinkData;
        } else {
            return null;
        }
    }

    /**
     * Every check must pass or null is returned: the fixed scheme and host, a non-empty linktype
     * accepted by isValidLinkType, and a non-empty id.
     */
    public static DeeplinkData parseDeeplink(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || !scheme.equals("cdlxpbn")) {
            return null;
        }

        String host = uri.getHost();
        if (host == null || !host.equals("paint.bynumber")) {
            return null;
        }

        String linkType = uri.getQueryParameter("linktype");
        if (TextUtils.isEmpty(linkType)) {
            return null;
        }

        if (isValidLinkType(linkType)) {
            String id = null;
            // Only coloring and bonus supply an id, each from its own query parameter; any other
            // accepted type leaves id null and so returns null below.
            switch (linkType) {
                case "coloring":
                    id = uri.getQueryParameter("id");
                    break;
                case "bonus":
                    id = uri.getQueryParameter("linkid");
                    break;
            }

            if (TextUtils.isEmpty(id)) {
                return null;
            }

            return new DeeplinkData(id, linkType);
        } else {
            return null;
        }
    }

    private static boolean isValidLinkType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        // Accepted types are exactly the entries of CountryUtils.TAGS, compared case-sensitively.
        for (String tag : CountryUtils.TAGS) {
            if (type.equals(tag)) {
                return true;
            }
        }

        return false;
    }
}
