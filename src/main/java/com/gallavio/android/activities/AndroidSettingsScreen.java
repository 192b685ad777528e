package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.gallavio.android.AppInitializer;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.ConfigurationPageEntry;
import com.gallavio.client.controller.ConfigurationScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.domain.privacy.PrivacyScreenOpener;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * The settings (SETTINGS_SCREEN_ID): how uploads use mobile data (the bandwidth saver: any
 * network, Wi-Fi only, large items over Wi-Fi only), whether transfers stop while roaming, and the
 * entries of the configuration page (ConfigurationScreenController: contacts, phone backups,
 * help, privacy, about) but its own.
 */
public class AndroidSettingsScreen extends BaseScreenActivity {

    private Configuration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_screen);
        Controller controller = AppInitializer.i(getApplicationContext()).getController();
        configuration = controller.getConfiguration();
        Localization localization = controller.getLocalization();
        setTitle(localization.getLanguage("menu_settings"));

        RadioGroup bandwidthSaver = findViewById(R.id.settings_bandwidth_saver);
        int status = configuration.getBandwidthSaverStatus();
        bandwidthSaver.check(status == 1 ? R.id.settings_bandwidth_saver_wifi_only
                : status == 2 ? R.id.settings_bandwidth_saver_large_items : R.id.settings_bandwidth_saver_off);
        bandwidthSaver.setOnCheckedChangeListener((group, checkedId) -> {
            configuration.setBandwidthSaverStatus(checkedId == R.id.settings_bandwidth_saver_wifi_only ? 1
                    : checkedId == R.id.settings_bandwidth_saver_large_items ? 2 : 0);
            configuration.save();
        });

        CompoundButton roamingSaver = findViewById(R.id.settings_roaming_saver);
        roamingSaver.setChecked(configuration.getRoamingSaverStatus() == 1);
        roamingSaver.setOnCheckedChangeListener((button, checked) -> {
            configuration.setRoamingSaverStatus(checked ? 1 : 0);
            configuration.save();
        });

        disposables.add(new ConfigurationScreenController(
                new PrivacyScreenOpener(controller.getDisplayManager()),
                CompositionRoot.getWhatsAppConfigurationPageEntryProvider(this),
                CompositionRoot.getFeaturesHelper(),
                CompositionRoot.getUserFeatureRepository())
                .getEntriesObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showEntries, RXUtils.LOG_ERROR));
    }

    private void showEntries(List<ConfigurationPageEntry> entries) {
        LinearLayout list = findViewById(R.id.settings_entries);
        list.removeAllViews();
        for (ConfigurationPageEntry entry : entries) {
            if (entry.getIcon() == ConfigurationPageEntry.Icon.settings) {
                continue;
            }
            Button button = new Button(this);
            button.setText(entry.getTitle());
            button.setOnClickListener(entry.getOnClickListener());
            list.addView(button);
        }
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SETTINGS_SCREEN_ID;
    }
}
