package com.gallavio.util.smsbackup;

import android.content.Context;
import android.provider.Telephony;

/**
 * The id of the phone's conversation with an address, the conversation made when there is none.
 */
public class TelephonyThreadsCompat {

    public static long getOrCreateThreadId(Context context, String address) {
        return Telephony.Threads.getOrCreateThreadId(context, address);
    }
}
