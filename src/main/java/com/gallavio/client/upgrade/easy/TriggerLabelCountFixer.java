/*
 * Runs a label count check once and then schedules a check job. upgrade() builds a chain from an
 * authenticated HTTP client provider, through a REST provider on the configured sync URL, a
 * LabelClient and a LabelRepository, into a LabelMisalignmentFixer over a new Labels instance. Any
 * exception while building or running this chain, including a failing cast of the provider, is
 * logged and gives false.
 */
package com.gallavio.client.upgrade.easy;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.source.Labels;
import com.gallavio.dal.LabelMisalignmentFixer;
import com.gallavio.dal.LabelRepository;
import com.gallavio.label.sapi.LabelClient;
import com.gallavio.sapi.network.AuthenticatedRestProvider;
import com.gallavio.sapi.network.HttpClientProvider;
import com.gallavio.sapi.network.IAuthenticatedHttpClientProvider;
import com.gallavio.sapisync.sapi.AuthenticatedHttpClientProviderImpl;
import com.gallavio.util.Log;

public class TriggerLabelCountFixer implements EasyUpgrader {

    private static final String TAG_LOG = "TriggerLabelCountFixer";

    @Override
    public boolean upgrade() {
        try {
            final Labels labels = new Labels();
            final Configuration configuration = Controller.getInstance().getConfiguration();
            final IAuthenticatedHttpClientProvider
                    httpClientProvider = (IAuthenticatedHttpClientProvider) getAuthenticatedHttpClientProvider(); // this method should return AuthenticatedHttpClientProviderImpl which is an instance of IAuthenticatedHttpClientProvider

            final LabelClient labelClient = new LabelClient(new AuthenticatedRestProvider(
                    configuration.getSyncUrl(),
                    httpClientProvider
            ));
            final LabelRepository labelRepository = new LabelRepository(labelClient);
            final LabelMisalignmentFixer fixer = new LabelMisalignmentFixer(labels, labelRepository, configuration);
            // The immediate check runs on the calling thread and must finish without throwing for
            // the job to be scheduled, since an exception skips scheduleCheckJob.
            fixer.checkLabelsCount();
            fixer.scheduleCheckJob(configuration.getAppContext());
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error upgrading", e);
            return false;
        }
        return true;
    }

    /**
     * Returns the provider from AuthenticatedHttpClientProviderImpl.getInstance, built from the
     * controller's credentials provider, configuration, customization and app context; being
     * public and static, it can be used without an upgrader instance.
     */
    public static HttpClientProvider getAuthenticatedHttpClientProvider() {
        Configuration configuration = Controller.getInstance().getConfiguration();
        Customization customization = Controller.getInstance().getCustomization();
        return AuthenticatedHttpClientProviderImpl.getInstance(configuration.getCredentialsProvider(), configuration, customization, configuration.getAppContext());
    }
}
