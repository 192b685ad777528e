/*
 * Holds, as one process-wide instance, the sync collaborators handed in by init and returns them
 * through accessors. Until init runs, scheduler, accountManager and the other accessors return
 * null. Each later init call replaces every stored reference and builds a new scheduler from the
 * given context. A static Runnable, a no-op until setInitializer replaces it, is run on demand by
 * triggerInitializer. plugin, source and initSync bypass the stored fields and go straight to the
 * ContactSourcePlugin singleton.
 */
package com.gallavio.contacts;

import android.content.Context;

import androidx.annotation.NonNull;

import com.gallavio.contacts.sync.ContactSourcePlugin;
import com.gallavio.contacts.sync.SyncSource;
import com.gallavio.contacts.work.ContactsSyncScheduler;
import com.gallavio.contacts.work.ContactsSyncSchedulerI;

public class ContactsSync implements ContactsSyncI {

    /**
     * Static, so it is independent of the instance; it starts as a no-op, so triggerInitializer
     * does nothing before setInitializer is called.
     */
    @NonNull
    private static Runnable initializer = () -> {
    };

    /**
     * Runs the current initializer on the calling thread and returns once it finishes.
     */
    public static void triggerInitializer() {
        initializer.run();
    }

    public static void setInitializer(@NonNull Runnable initializer) {
        ContactsSync.initializer = initializer;
    }


    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final ContactsSync instance = new ContactsSync();

    public static synchronized ContactsSync getInstance() {
        return instance;
    }

    private ContactsSync() {
    }

    private ContactsSyncScheduler contactsSyncScheduler;
    private AccountManager accountManager;
    private ContactsPermission contactsPermission;
    private ForegroundNotificationBuilder foregroundNotificationBuilder;
    private ContactsSyncCustomization contactsSyncCustomization;
    private ContactsSyncConfiguration contactsSyncConfiguration;
    private ContactsSyncAuthSemaphore contactsSyncAuthSemaphore;
    private ContactsSyncInitListener contactsSyncInitListener;
    private String nativeAccountType;
    private String nativeAccountName;

    private String label_work2_phone;

    /**
     * Stores the arguments without checks, so a null argument is kept and later returned by the
     * matching accessor.
     */
    public void init(Context context, AccountManager accountManager, ContactsPermission contactsPermission, ForegroundNotificationBuilder foregroundNotificationBuilder,
                     ContactsSyncCustomization contactsSyncCustomization, ContactsSyncConfiguration contactsSyncConfiguration,
                     ContactsSyncAuthSemaphore contactsSyncAuthSemaphore, ContactsSyncInitListener contactsSyncInitListener, String nativeAccountType,
                     String nativeAccountName, String label_work2_phone) {
        this.accountManager = accountManager;
        this.contactsPermission = contactsPermission;
        this.foregroundNotificationBuilder = foregroundNotificationBuilder;
        this.contactsSyncCustomization = contactsSyncCustomization;
        this.contactsSyncConfiguration = contactsSyncConfiguration;
        this.contactsSyncAuthSemaphore = contactsSyncAuthSemaphore;
        this.contactsSyncInitListener = contactsSyncInitListener;
        this.nativeAccountType = nativeAccountType;
        this.nativeAccountName = nativeAccountName;
        this.label_work2_phone = label_work2_phone;
        contactsSyncScheduler = ContactsSyncScheduler.with(context);

    }
    /**
     * Returns the plugin's own init result and uses none of the fields set by init.
     */
    public boolean initSync(Context context){
        return ContactSourcePlugin.getInstance().init(context);
    }


    @Override
    public ContactsSyncSchedulerI scheduler() {
        return this.contactsSyncScheduler;
    }

    public AccountManager accountManager() {
        return accountManager;
    }

    public ContactsPermission permission() {
        return contactsPermission;
    }

    public ForegroundNotificationBuilder foregroundNotification() {
        return foregroundNotificationBuilder;
    }

    public ContactsSyncCustomization customization() {
        return contactsSyncCustomization;
    }

    public ContactsSyncConfiguration configuration() {
        return contactsSyncConfiguration;
    }

    public ContactsSyncAuthSemaphore authSemaphore() {
        return contactsSyncAuthSemaphore;
    }

    public ContactsSyncInitListener listener() {
        return contactsSyncInitListener;
    }

    public String getNativeAccountType() {
        return nativeAccountType;
    }

    public String getNativeAccountName() {
        return nativeAccountName;
    }

    public String getLabel_work2_phone() {
        return label_work2_phone;
    }


    public ContactSourcePlugin plugin() {
        return ContactSourcePlugin.getInstance();
    }

    /**
     * Looked up through the plugin on every call, never cached here.
     */
    public SyncSource source() {
        return plugin().getSyncSource();
    }
}
