/*
 * Adapts the app's customization, configuration and localization to the interfaces the contacts
 * sync asks for: account lookup and creation, permission check, foreground notification, sync
 * settings, an auth semaphore and an init listener. Each factory method returns a new adapter that
 * reads the wrapped objects on every call, so later configuration changes are seen without
 * rebuilding it. Account lookup and account creation share one account type, the package name. The
 * client nonce lives in the configuration under one key: setClientNonce saves and commits it, and
 * getSyncConfig reads it back.
 */
package com.gallavio.android;

import android.Manifest;
import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.gallavio.androidsync.R;
import com.gallavio.contacts.AccountManager;
import com.gallavio.contacts.ContactsPermission;
import com.gallavio.contacts.ContactsSyncAuthSemaphore;
import com.gallavio.contacts.ContactsSyncConfiguration;
import com.gallavio.contacts.ContactsSyncCustomization;
import com.gallavio.contacts.ContactsSyncInitListener;
import com.gallavio.contacts.ForegroundNotificationBuilder;
import com.gallavio.contacts.sync.SyncConfig;
import com.gallavio.contacts.syncml.protocol.DevInf;
import com.gallavio.contacts.syncml.spds.DeviceConfig;
import com.gallavio.contacts.util.ContactsSyncUtils;
import com.gallavio.domain.service.notification.ChannelIdProvider;
import com.gallavio.sapi.auth.BasicCredentials;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptor;

/**
 * What the contacts sync needs from the app, built over its customization, configuration and
 * localization. The app's device account has the package name as its type.
 */
public class ContactsSyncGlue {

    /**
     * Key of the client nonce in the configuration; written by setClientNonce and read by
     * getSyncConfig.
     */
    private static final String CONF_KEY_CONTACTS_CLIENT_NONCE = "CONTACTS_CLIENT_NONCE";

    private final AndroidCustomization customization;
    private final AndroidConfiguration configuration;
    private final AndroidLocalization localization;

    public ContactsSyncGlue(AndroidCustomization customization, AndroidConfiguration configuration,
                            AndroidLocalization localization) {
        this.customization = customization;
        this.configuration = configuration;
        this.localization = localization;
    }

    public AccountManager accountManager() {
        return new AccountManager() {
            @Override
            public Account getNativeAccount(Context context) {
                // Only the first account of the app's type is used; null when there is none.
                Account[] accounts = android.accounts.AccountManager.get(context)
                        .getAccountsByType(nativeAccountType());
                return accounts.length > 0 ? accounts[0] : null;
            }

            @Override
            public Account addNewGallavioAccount(Context context, String accountName) {
                Account account = new Account(accountName, nativeAccountType());
                // addAccountExplicitly returns false when the account cannot be added, for example
                // when one with the same name and type already exists; null is returned then.
                boolean added = android.accounts.AccountManager.get(context)
                        .addAccountExplicitly(account, null, null);
                return added ? account : null;
            }
        };
    }

    /**
     * Granted when the app may both read and write contacts.
     */
    public ContactsPermission permission() {
        // Both permissions are needed; either one alone counts as not granted.
        return context -> ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public ForegroundNotificationBuilder notificationBuilder() {
        // Ongoing, so the user cannot swipe the notification away while the sync runs; the
        // channel, title and text all come from the localization.
        return context -> new NotificationCompat.Builder(context,
                ChannelIdProvider.from(context, localization).getNotificationChannelId(
                        ChannelIdProvider.Channel.DEFAULT_NOTIFICATION_CHANNEL))
                .setSmallIcon(R.drawable.ic_logo_notify)
                .setContentTitle(localization.getLanguage("type__contacts"))
                .setContentText(localization.getLanguage("source_sync_in_progress"))
                .setOngoing(true)
                .build();
    }

    /**
     * Native data sync is on when the branding names native address books to sync into.
     */
    public ContactsSyncCustomization customization() {
        return new ContactsSyncCustomization() {
            @Override
            public long getAutoSyncPeriod() {
                return customization.getAutoSyncPeriod();
            }

            @Override
            public boolean getUseWbxml() {
                return customization.useWbXmlComposer();
            }

            @Override
            public boolean isNativeDataSyncEnable() {
                // An empty list of native address books turns native data sync off.
                return customization.getNativeAddressBook().length > 0;
            }
        };
    }

    public ContactsSyncConfiguration configuration() {
        return new ContactsSyncConfiguration() {
            @Override
            public boolean isEnabled() {
                // Sync is enabled only when the branding supports contacts and contacts are also
                // enabled.
                return customization.isContactsSyncSupported() && customization.isContactsEnabled();
            }

            /**
             * Signed in as the start-up flow counts it: credentials held and checked.
             */
            @Override
            public boolean isLoggedIn() {
                // A credential check still pending counts as signed out even when credentials are
                // stored.
                return !configuration.isCredentialsCheckPending()
                        && !configuration.getCredentialsProvider().isNoCredentials();
            }

            /**
             * True when the device has an account of one of the native address book types.
             */
            @Override
            public boolean isNativeAddressBookAvailable() {
                android.accounts.AccountManager accountManager =
                        android.accounts.AccountManager.get(configuration.getAppContext());
                // Returns at the first type with at least one account; an empty list of types
                // gives false.
                for (String accountType : customization.getNativeAddressBook()) {
                    if (accountManager.getAccountsByType(accountType).length > 0) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String getUsername() {
                return configuration.getUsername();
            }

            @Override
            public String getUserid() {
                return configuration.getUserId();
            }

            @Override
            public SyncConfig getSyncConfig() {
                SyncConfig syncConfig = new SyncConfig();
                syncConfig.syncUrl = configuration.getSyncUrl();
                syncConfig.userName = configuration.getUsername();
                BasicCredentials credentials = configuration.getCredentialsProvider().getBasicCredentials();
                // Without basic credentials the password field keeps whatever SyncConfig starts
                // with.
                if (credentials != null) {
                    syncConfig.password = credentials.getPassword();
                }
                // Null until a nonce has been saved.
                syncConfig.clientNonce = configuration.loadStringKey(CONF_KEY_CONTACTS_CLIENT_NONCE, null);
                return syncConfig;
            }

            @Override
            public DeviceConfig getDeviceConfig() {
                return new DeviceConfig(configuration.getDeviceId());
            }

            /**
             * The app keeps no server device information, so each sync asks for it.
             */
            @Override
            public DevInf getServerDevInf() {
                return null;
            }

            @Override
            public boolean getForceServerCapsRequest() {
                return false;
            }

            @Override
            public void setClientNonce(String clientNonce) {
                configuration.saveStringKey(CONF_KEY_CONTACTS_CLIENT_NONCE, clientNonce);
                configuration.commit();
            }
        };
    }

    /**
     * The contacts sync authenticates through the same gate as the SAPI login and token refresh.
     */
    public ContactsSyncAuthSemaphore semaphore() {
        return new ContactsSyncAuthSemaphore() {
            @Override
            public void acquire() {
                // Holding this while authenticating keeps the contacts sync from running at the
                // same time as a SAPI login or token refresh; each acquire has to be matched by a
                // release.
                AuthenticatorInterceptor.sapiSemaphore.acquireSapiAuth();
            }

            @Override
            public void release() {
                AuthenticatorInterceptor.sapiSemaphore.releaseSapiAuth();
            }
        };
    }

    /**
     * Before each sync the synced contacts are made visible in the address book.
     */
    public ContactsSyncInitListener listener() {
        return () -> ContactsSyncUtils.enableContactVisibility(configuration.getAppContext());
    }

    public String nativeAccountType() {
        // Account lookup and account creation both use this type, so an account created here is
        // the one getNativeAccount finds.
        return configuration.getAppContext().getPackageName();
    }

    /**
     * The account name template; ${USERNAME} is replaced when the account is added.
     */
    public String nativeAccountName() {
        return localization.getLanguage("account_name");
    }

    public String label_work2_phone() {
        // The localized label for a second work phone number.
        return localization.getLanguage("label_work2_phone");
    }
}
