package com.gallavio.client.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.entity.Member;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.sapi.JsonConstants;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.BitmapUtils;
import com.gallavio.util.Log;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.util.Vector;

/**
 * The profile pictures of the other members of a shared label. The server gives the address of a
 * member's picture ("label/user/picture", data.url) to the users of the same label; the picture
 * is then downloaded.
 */
public class LabelMemberProfilePictureManager {

    private static final String TAG_LOG = LabelMemberProfilePictureManager.class.getSimpleName();

    private final SapiHandler sapiHandler;
    private final Context context;

    public LabelMemberProfilePictureManager(SapiHandler sapiHandler, Context context) {
        this.sapiHandler = sapiHandler;
        this.context = context;
    }

    public static LabelMemberProfilePictureManager getNewInstance() {
        Configuration configuration = Controller.getInstance().getConfiguration();
        return new LabelMemberProfilePictureManager(
                new SapiHandler(configuration, configuration.getCredentialsProvider()),
                configuration.getAppContext());
    }

    /**
     * Emits the member's picture, read on the io scheduler; completes empty when the member has no
     * picture or it cannot be read.
     */
    public Flowable<Drawable> getProfilePicture(String labelGuid, Member member) {
        return Maybe.fromCallable(() -> downloadPicture(labelGuid, member))
                .subscribeOn(Schedulers.io())
                .toFlowable();
    }

    private Drawable downloadPicture(String labelGuid, Member member) {
        try {
            Vector<String> params = new Vector<>();
            params.add("labelid=" + labelGuid);
            params.add("userid=" + member.getUserId());
            JSONObject answer = sapiHandler.query("label/user/picture", "get", params, null, null, "GET");
            JSONObject data = answer.optJSONObject(JsonConstants.JSON_OBJECT_DATA);
            String url = data == null ? null : data.optString(JsonConstants.JSON_FIELD_URL, null);
            if (url == null) {
                return null;
            }
            Bitmap bitmap = BitmapUtils.INSTANCE.getBitmap(url);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Cannot read the picture of member " + member.getUserId(), e);
            return null;
        }
    }
}
