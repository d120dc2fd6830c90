/*
 * The expiry date and profile are fixed at construction, while the token can only be cleared.
 * Nothing here checks the expiry against the clock.
 */
package com.syvitia.sdk.account.transfer;

import java.util.Date;

/**
 * An account registered for transfer: the transfer token the other device enters, until when it
 * is valid (null when unknown) and the registered profile.
 */
public class IGGAccountTransferRegistration {
    private String transferToken;
    private final Date expireDate;
    private final IGGAccountTransferRegistrationProfile profile;

    public IGGAccountTransferRegistration(String transferToken, Date expireDate, IGGAccountTransferRegistrationProfile profile) {
        this.transferToken = transferToken;
        this.expireDate = expireDate;
        this.profile = profile;
    }

    public String getTransferToken() {
        return transferToken;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public IGGAccountTransferRegistrationProfile getProfile() {
        return profile;
    }

    /**
     * Gives up the registration: its token is no longer offered for a transfer.
     */
    public void stop() {
        // Clears the token to an empty string rather than null, so a token that was non-null stays
        // non-null after stop. Calling stop again changes nothing.
        transferToken = "";
    }
}
