package com.gallavio.domain.mobileconnect;

import androidx.lifecycle.ViewModel;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.mobileconnect.model.ValidateTokens;
import com.gallavio.mobileconnect.sapi.IMobileConnectClient;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Mobile Connect sign-in: the login page to open, and the code that page gives back, which the
 * server turns into OAuth2 tokens that are kept in the configuration.
 */
public class MobileConnectViewModel extends ViewModel {

    private final MobileConnectLoginUrlProvider loginUrlProvider;
    private final IMobileConnectClient client;
    private final Configuration configuration;

    public MobileConnectViewModel(MobileConnectLoginUrlProvider loginUrlProvider,
                                  IMobileConnectClient client,
                                  Configuration configuration) {
        this.loginUrlProvider = loginUrlProvider;
        this.client = client;
        this.configuration = configuration;
    }

    public String getLoginUrl() {
        return loginUrlProvider.getLoginUrl();
    }

    /**
     * Validates the code and state of the login page's answer and keeps the tokens. Fails with the
     * server's error when it answers one.
     */
    public Completable validate(String code, String state) {
        return client.validate(code, state)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(answer -> {
                    if (answer.getError() != null || answer.getData() == null) {
                        return Completable.error(new Exception("Mobile Connect validation failed: " + answer.getError()));
                    }
                    return Completable.fromAction(() -> keepTokens(answer.getData()));
                });
    }

    private void keepTokens(ValidateTokens tokens) {
        configuration.setOAuth2AccessToken(tokens.getAccessToken());
        configuration.setOAuth2RefreshToken(tokens.getRefreshToken());
        configuration.setOauth2ExpiresIn(tokens.getExpiresIn());
        configuration.setOauth2LastRefreshDate(tokens.getLastrefreshdate());
        configuration.setOauth2Msisdn(tokens.getMsisdn());
        configuration.save();
    }
}
