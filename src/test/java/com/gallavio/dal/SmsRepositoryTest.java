/*
 * Exercises SmsRepository against an installed SmsProvider using blocking RxJava calls. It reads
 * two messages, deletes them all, adds one newer message, restores the saved list and reads again.
 * The results are keyed by address, so each saved message is found by its own address.
 */
package com.gallavio.dal;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.SmsProvider;

@RunWith(RobolectricTestRunner.class)
public class SmsRepositoryTest {

    /**
     * Restoring replaces the phone's messages with the saved ones, each in the conversation of its
     * address on this phone, and the conversations' touch-up leaves no extra message behind.
     */
    @Test
    public void restoredMessagesReplaceThePhonesMessages() {
        Application app = RuntimeEnvironment.getApplication();
        SmsProvider phone = SmsProvider.install();
        phone.addMessage("+15550100", "See you at noon");
        phone.addMessage("+15550199", "Call me");
        SmsRepository repository = new SmsRepository(app);
        List<SMSEntry> saved = repository.getMessages().blockingGet();

        repository.deleteMessages().blockingAwait();
        phone.addMessage("+15550142", "Arrived after the backup");
        // blockingSubscribe waits for the restore to finish; afterwards only the two saved
        // messages are expected, without the one added after the deletion.
        repository.setMessages(saved).blockingSubscribe();

        Map<String, SMSEntry> restored = new HashMap<>();
        for (SMSEntry entry : repository.getMessages().blockingGet()) {
            restored.put(entry.address, entry);
        }
        assertEquals(2, restored.size());
        for (SMSEntry before : saved) {
            SMSEntry after = restored.get(before.address);
            assertEquals(before.body, after.body);
            assertEquals(before.date, after.date);
            // Matching thread ids shows each message went back into the same conversation it was
            // read from.
            assertEquals(before.threadId, after.threadId);
        }
    }
}
