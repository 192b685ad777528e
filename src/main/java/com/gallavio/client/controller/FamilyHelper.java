package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.entity.Member;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.source.family.FamilyInvites;
import com.gallavio.client.source.family.FamilyMembers;
import com.gallavio.client.source.family.FamilyModelChangeBusMessage;
import com.gallavio.client.source.family.FamilyPlugin;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;
import com.gallavio.util.bus.Bus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * The family hub's operations on the server ("family" SAPI), keeping the family's members and
 * pending invites of the family plugin as the server answers them. Each operation runs on the
 * calling thread; an error answer of the server is thrown as a SapiException with its code.
 */
public class FamilyHelper {

    private static final String TAG_LOG = FamilyHelper.class.getSimpleName();

    private static final String FAMILY = "family";
    private static final String FAMILY_INVITE = "family/invite";
    private static final String FAMILY_MEMBER = "family/member";
    private static final String FAMILY_MEDIA = "family/media";

    private static FamilyHelper instance;

    private final SapiHandler sapiHandler;
    private final FamilyMembers familyMembers;
    private final FamilyInvites familyInvites;
    private final Localization localization;

    public static synchronized FamilyHelper getInstance() {
        if (instance == null) {
            Controller controller = Controller.getInstance();
            Configuration configuration = controller.getConfiguration();
            FamilyPlugin familyPlugin = controller.getRefreshablePluginManager().getFamilyPlugin();
            instance = new FamilyHelper(new SapiHandler(configuration, configuration.getCredentialsProvider()),
                    familyPlugin.getFamilyMembers(), familyPlugin.getFamilyInvites(), controller.getLocalization());
        }
        return instance;
    }

    FamilyHelper(SapiHandler sapiHandler, FamilyMembers familyMembers, FamilyInvites familyInvites,
                 Localization localization) {
        this.sapiHandler = sapiHandler;
        this.familyMembers = familyMembers;
        this.familyInvites = familyInvites;
        this.localization = localization;
    }

    /**
     * @return true if the user belongs to a family, as last read from the server
     */
    public boolean familyExists() {
        try {
            return !familyMembers.isEmpty();
        } catch (IOException e) {
            Log.error(TAG_LOG, () -> "Cannot read the family members", e);
            return false;
        }
    }

    /**
     * Creates the user's family, with the user as its owner.
     */
    public void saveFamily() throws SapiException, IOException, JSONException {
        call(FAMILY, "save", null);
    }

    /**
     * Reads the user's family from the server and stores its members and invites; none when the
     * user belongs to no family. Members who joined since the last read are announced on the bus.
     */
    public void updateFamilyMembersAndEnabledStatus() throws SapiException, IOException, JSONException {
        JSONObject data = call(FAMILY, "get", null);
        JSONObject family = data != null ? data.optJSONObject("family") : null;
        List<Member> members = new ArrayList<>();
        List<String> invites = new ArrayList<>();
        if (family != null) {
            long familyId = family.optLong("id");
            JSONArray membersJson = family.optJSONArray("members");
            for (int i = 0; membersJson != null && i < membersJson.length(); i++) {
                JSONObject memberJson = membersJson.getJSONObject(i);
                Member member = new Member(memberJson.optString("userid"), familyId);
                member.setFirstName(memberJson.optString("firstname", null));
                member.setLastName(memberJson.optString("lastname", null));
                member.setIsLabelOwner(memberJson.optBoolean("owner"));
                members.add(member);
            }
            invites = readInvites(family);
        }
        List<String> newMemberNames = familyMembers.replaceMembers(members);
        storeFamilyInvites(invites);
        if (!newMemberNames.isEmpty()) {
            Bus.getInstance().sendMessage(new FamilyModelChangeBusMessage(newMemberNames));
        }
    }

    /**
     * The user leaves the family; the stored family is read again.
     */
    public void exitFamilyAndUpdate() throws SapiException, IOException, JSONException {
        call(FAMILY, "exit", null);
        updateFamilyMembersAndEnabledStatus();
    }

    /**
     * The owner deletes the family; the stored family is read again.
     */
    public void deleteFamilyAndUpdate() throws SapiException, IOException, JSONException {
        call(FAMILY, "delete", null);
        updateFamilyMembersAndEnabledStatus();
    }

    /**
     * Invites the addresses to the family.
     *
     * @return the family's pending invites after the call
     */
    public List<String> inviteMembers(Vector<String> emails) throws SapiException, IOException, JSONException {
        return readInvites(call(FAMILY_INVITE, "save", emailsRequest(emails)));
    }

    /**
     * Withdraws the invites of the addresses.
     *
     * @return the family's pending invites after the call
     */
    public List<String> removeInvites(Vector<String> emails) throws SapiException, IOException, JSONException {
        return readInvites(call(FAMILY_INVITE, "delete", emailsRequest(emails)));
    }

    public void storeFamilyInvites(List<String> invites) throws IOException {
        familyInvites.replaceInvites(invites);
    }

    /**
     * The owner removes a member from the family; the stored family is read again.
     */
    public void removeUserAndUpdate(String userId) throws SapiException, IOException, JSONException {
        JSONObject data = new JSONObject();
        data.put("userid", userId);
        call(FAMILY_MEMBER, "delete", request(data));
        updateFamilyMembersAndEnabledStatus();
    }

    /**
     * @return a link that lets whoever opens it join the family
     */
    public String getInvitationLink() throws SapiException, IOException, JSONException {
        JSONObject data = call(FAMILY_INVITE, "get-link", null);
        return data != null ? data.optString("url", null) : null;
    }

    /**
     * Posts items, by their server ids, to the family hub.
     */
    public void postItems(Collection<String> itemGuids) throws SapiException, IOException, JSONException {
        JSONArray ids = new JSONArray();
        for (String guid : itemGuids) {
            ids.put(guid);
        }
        JSONObject data = new JSONObject();
        data.put("ids", ids);
        call(FAMILY_MEDIA, "add", request(data));
    }

    /**
     * The message of the server error for this operation (user_message_for_error__opName__code),
     * else the generic one.
     */
    public String getFamilyUserMessageErrorFromException(SapiException e, String opName) {
        return localization.getLanguageWithErrorCode(opName, e.getCode());
    }

    /**
     * The generic error message of this operation, else the generic one.
     */
    public String getFamilyUserMessageGenericError(String opName) {
        return localization.getLanguageGenericErrorWithContext(opName);
    }

    private static List<String> readInvites(JSONObject json) throws JSONException {
        List<String> invites = new ArrayList<>();
        JSONArray invitesJson = json != null ? json.optJSONArray("invites") : null;
        for (int i = 0; invitesJson != null && i < invitesJson.length(); i++) {
            invites.add(invitesJson.getString(i));
        }
        return invites;
    }

    private static JSONObject emailsRequest(Vector<String> emails) throws JSONException {
        JSONArray emailsJson = new JSONArray();
        for (String email : emails) {
            emailsJson.put(email);
        }
        JSONObject data = new JSONObject();
        data.put("emails", emailsJson);
        return request(data);
    }

    private static JSONObject request(JSONObject data) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("data", data);
        return request;
    }

    /**
     * @return the "data" of the answer, null if it has none
     */
    private JSONObject call(String resource, String action, JSONObject request)
            throws SapiException, IOException, JSONException {
        JSONObject answer = sapiHandler.query(resource, action, null, null, request,
                "get".equals(action) ? "GET" : "POST");
        if (SapiResultError.hasError(answer)) {
            throw SapiResultError.fromJSON(answer).toSapiException();
        }
        return answer != null ? answer.optJSONObject("data") : null;
    }
}
