package com.gallavio.domain.signup;

import com.gallavio.captcha.sapi.CaptchaClient;
import com.gallavio.captcha.sapi.CaptchaUrlClientFactory;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.util.Log;
import com.gallavio.util.Version;

/**
 * Finds the sign-up captcha image, asking the server in the way its SAPI version knows: servers
 * before SAPI 21 answer only the older request.
 */
public class CaptchaManager {

    private static final String TAG_LOG = CaptchaManager.class.getSimpleName();

    private static final Version FIRST_SAPI_VERSION_WITH_NEW_CAPTCHA = Version.fromString("21.0.0");

    private final Configuration configuration;
    private final CaptchaUrlClientFactory clientFactory;

    public CaptchaManager(Configuration configuration, CaptchaUrlClientFactory clientFactory) {
        this.configuration = configuration;
        this.clientFactory = clientFactory;
    }

    /**
     * The captcha image's full URL. Blocks on the network.
     *
     * @throws com.gallavio.captcha.model.NotActiveCaptchaException when the server asks no captcha
     */
    public String getCaptchaUrl() throws Exception {
        String endpoint = configuration.getBaseServerAddress();
        CaptchaClient client = isOldCaptchaServer()
                ? clientFactory.getClientForOldCaptcha(endpoint)
                : clientFactory.getClientForNewCaptcha(endpoint);
        return client.getCaptchaUrl();
    }

    /**
     * A server whose SAPI version is not known yet gets the current request.
     */
    private boolean isOldCaptchaServer() {
        try {
            return ServerCaps.lessThan(FIRST_SAPI_VERSION_WITH_NEW_CAPTCHA)
                    .test(configuration.getSystemInformationModel());
        } catch (Exception e) {
            Log.debug(TAG_LOG, () -> "SAPI version not known, using the current captcha request");
            return false;
        }
    }
}
