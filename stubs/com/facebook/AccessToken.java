// Stand-in for the Facebook SDK core: an access token of the local account.
package com.facebook;

public final class AccessToken {
    private final String token, applicationId, userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }
}
