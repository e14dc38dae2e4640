package com.lanmetra.thechurchapp.auth;

/**
 * The token an auth provider holds after a login.
 */
public class Credentials {
    public String accessToken;
    /**
     * Null means "Bearer" when the Authorization header is built.
     */
    public String tokenType;
}
