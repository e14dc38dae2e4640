package com.lanmetra.thechurchapp.auth;

/**
 * The signed-in user of the platform, known by the token the platform gave them.
 */
public class AppUser {
    /**
     * Null until set; addAuthorizationHeader adds a header only when it is set.
     */
    private String sapToken;

    public String getSapToken() {
        return sapToken;
    }

    public void setSapToken(String sapToken) {
        this.sapToken = sapToken;
    }
}
