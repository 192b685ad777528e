package com.gallavio.dal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import androidx.annotation.NonNull;

import com.gallavio.util.Log;
import com.gallavio.util.Progress;
import com.gallavio.util.RxLog;
import com.gallavio.util.smsbackup.TelephonyThreadsCompat;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SmsRepository {

    private static final String TAG_LOG = SmsRepository.class.getSimpleName();
    private Context context;

    public SmsRepository(Context context) {
        this.context = context;
    }

    public Single<List<SMSEntry>> getMessages() {

        // Errors from the query are logged by the RxLog transformer before reaching the
        // subscriber.
        return Single.fromCallable(() -> fetchFromContentProvider())
                .compose(RxLog.singleError(TAG_LOG))
                .subscribeOn(Schedulers.io());
    }

    @NonNull
    private List<SMSEntry> fetchFromContentProvider() {
        List<SMSEntry> result = new ArrayList<SMSEntry>();

        Uri message = Uri.parse("content://sms/");
        ContentResolver cr = context.getContentResolver();

        // Null projection, selection and sort order request every column of every message in
        // provider order.
        Cursor cursor = cr.query(message, null, null, null, null);
        // A null cursor or one with no rows yields an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SMSEntry messageObj = retrieveFromCursor(cursor);
                result.add(messageObj);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    public Completable deleteMessages() {

        return Completable.fromRunnable(() -> {
            ContentResolver cr = context.getContentResolver();
            // A null selection deletes every message at the provider URI, not only ones restored
            // earlier.
            cr.delete(Uri.parse("content://sms/"), null, null);
        })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The stream first emits the seed Progress(0, n) and then one more per inserted entry, so
     * three entries give 0/3, 1/3, 2/3, 3/3. Entries are sorted by ascending date, so older
     * messages are inserted first, and thread handling runs only after every insert completes.
     */
    public Observable<Progress> setMessages(List<SMSEntry> entries) {

        // The delete must finish before any insert starts; andThen subscribes to the entries only
        // once the Completable completes, so restored messages are not wiped.
        return deleteMessages()
                .andThen(Observable.fromIterable(entries))
                .sorted(SMSEntryComparator.INSTANCE)
                .doOnNext(this::storeMessageToContentProvider)
                .scan(new Progress(0L, entries.size()), (progress, entry) -> new Progress(progress.getPartial() + 1L, progress.getTotal()))
                .doOnComplete(this::updateConversationsTimestamps)
                .compose(RxLog.error(TAG_LOG))
                .subscribeOn(Schedulers.io());
    }

    private void storeMessageToContentProvider(SMSEntry entry) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = convertToContentValues(entry);
        // A null URI from insert is not treated as an error; that entry is simply not logged.
        Uri insertUri = cr.insert(Uri.parse("content://sms/"), values);
        if (insertUri != null) {
            Log.debug(TAG_LOG, "Stored message with uri: " + insertUri);
        }
    }

    private void updateConversationsTimestamps() {
        // Reads back the just-restored rows so grouping uses the thread ids the provider stored,
        // not the ones in the input entries.
        List<SMSEntry> messages = fetchFromContentProvider();
        HashMap<String, SMSEntry> lastMessageOfConversations = new HashMap<>();
        // The entry with the latest date is kept, leaving one entry per thread.
        for(SMSEntry entry: messages) {
            SMSEntry current = lastMessageOfConversations.get(entry.threadId);
            // Using <= means that among messages with equal dates the later one in cursor order
            // wins.
            if (current == null || current.date <= entry.date) {
                lastMessageOfConversations.put(entry.threadId, entry);
            }
        }

        for(String threadId:lastMessageOfConversations.keySet()) {
            ContentResolver cr = context.getContentResolver();
            // Each thread's newest message is inserted once more and the new row deleted right
            // away, so the stored message set ends up as restored.
            ContentValues values = convertToContentValues(lastMessageOfConversations.get(threadId));
            Uri insertUri = cr.insert(Uri.parse("content://sms/"), values);
            if (insertUri != null) {
                Log.debug(TAG_LOG, "Deleting useless message message: " + insertUri);
                cr.delete(insertUri, null, null);
            }
        }
    }

    private ContentValues convertToContentValues(SMSEntry entry) {
        ContentValues values = new ContentValues();
        values.put(Telephony.TextBasedSmsColumns.TYPE, entry.type);
        // The thread id written is looked up or created for the entry's address, not taken from
        // the entry's own threadId field.
        values.put(Telephony.TextBasedSmsColumns.THREAD_ID, TelephonyThreadsCompat.getOrCreateThreadId(context, entry.address));
        values.put(Telephony.TextBasedSmsColumns.ADDRESS, entry.address);
        values.put(Telephony.TextBasedSmsColumns.DATE, entry.date);
        values.put(Telephony.TextBasedSmsColumns.DATE_SENT, entry.dateSent);
        values.put(Telephony.TextBasedSmsColumns.READ, entry.read ? 1 : 0);
        values.put(Telephony.TextBasedSmsColumns.SEEN, entry.seen ? 1 : 0);
        values.put(Telephony.TextBasedSmsColumns.STATUS, entry.status);
        values.put(Telephony.TextBasedSmsColumns.SUBJECT, entry.subject);
        values.put(Telephony.TextBasedSmsColumns.BODY, entry.body);
        values.put(Telephony.TextBasedSmsColumns.PROTOCOL, entry.protocol);
        values.put(Telephony.TextBasedSmsColumns.SERVICE_CENTER, entry.serviceCenter);
        values.put(Telephony.TextBasedSmsColumns.TYPE, entry.type);

        return values;
    }

    private SMSEntry retrieveFromCursor(Cursor cursor) {
        SMSEntry messageObj = new SMSEntry();
        // Column indexes are looked up by name for each row; read and seen are stored as integers
        // and become true for any nonzero value.
        messageObj.id = cursor.getLong(cursor.getColumnIndex("_id"));
        messageObj.type = cursor.getInt(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE));
        messageObj.threadId = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID));
        messageObj.address = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.ADDRESS));
        messageObj.date = cursor.getLong(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE));
        messageObj.dateSent = cursor.getLong(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE_SENT));
        messageObj.read = cursor.getInt(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.READ)) !=0;
        messageObj.seen = cursor.getInt(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.SEEN)) !=0;
        messageObj.status = cursor.getInt(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.STATUS));
        messageObj.subject = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.SUBJECT));
        messageObj.body = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY));
        messageObj.protocol = cursor.getInt(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.PROTOCOL));
        messageObj.serviceCenter = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.SERVICE_CENTER));

        return messageObj;
    }

    private static class SMSEntryComparator implements Comparator<SMSEntry> {
        public static SMSEntryComparator INSTANCE = new SMSEntryComparator();

        @Override
        public int compare(SMSEntry o1, SMSEntry o2) {
            // A null entry compares as if its date were 0, placing it before every message with a
            // positive date.
            return Long.valueOf(o1 != null ? o1.date : 0)
                    .compareTo(Long.valueOf(o2 != null ? o2.date : 0));
        }
    }
}
