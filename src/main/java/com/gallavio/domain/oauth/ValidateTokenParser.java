/*
 * Copies the fields of a ValidateTokens result into a Configuration and persists them. A caller
 * wraps the tokens with from() and then calls saveTo(), which writes each value and ends with
 * configuration.save().
 */
package com.gallavio.domain.oauth;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.mobileconnect.model.ValidateTokens;

import java.security.InvalidParameterException;

public class ValidateTokenParser {

    private final ValidateTokens tokens;

    /**
     * Always throws, so instances can only come from from(), which uses the other constructor.
     */
    private ValidateTokenParser() {
        throw new InvalidParameterException("Thou shall not call me!");
    }

    private ValidateTokenParser(final ValidateTokens tokens) {
        this.tokens = tokens;
    }

    public static ValidateTokenParser from(final ValidateTokens tokens) {
        return new ValidateTokenParser(tokens);
    }

    public void saveTo(final Configuration configuration) {
        configuration.setOAuth2AccessToken(tokens.getAccessToken());
        configuration.setOAuth2RefreshToken(tokens.getRefreshToken());
        // The estimated expiration date is written as 0 instead of being taken from the tokens;
        // the expires-in value is stored separately below.
        configuration.setOAuth2EstimatedExpirationDate(0L);
        configuration.setOauth2LastRefreshDate(tokens.getLastrefreshdate());
        configuration.setOauth2ExpiresIn(tokens.getExpiresIn());
        configuration.setOauth2Msisdn(tokens.getMsisdn());
        configuration.save();
    }

}
