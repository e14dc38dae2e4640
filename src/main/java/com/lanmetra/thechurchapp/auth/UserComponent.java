package com.lanmetra.thechurchapp.auth;

/**
 * The user-scoped services: the current user.
 */
public class UserComponent {
    /**
     * The same user each call, so a token set on it lasts as long as this component.
     */
    private final AppUser appUser = new AppUser();

    public AppUser getAppUser() {
        return appUser;
    }
}
