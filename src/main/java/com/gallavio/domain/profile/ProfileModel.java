/*
 * Holds a user profile read from and written back to a nested JSON shape of data, then user, then
 * generic. fromJSON fills a property map, the creation date, an email list and a phone array, and
 * toJSON writes only the values that are non-null back into the same shape. The phone number is
 * not kept in the map: reading or writing it goes through getActivePhone(), which also shrinks the
 * stored phone array to the single phone it picks. Because of that side effect, reading the phone
 * number before toJSON can change which phones get serialized.
 */
package com.gallavio.domain.profile;

import com.gallavio.client.controller.ProfileProperty;
import com.gallavio.json.JsonParserImpl;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.profile.model.Email;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import static com.gallavio.client.controller.ProfileProperty.Property.EMAIL;
import static com.gallavio.client.controller.ProfileProperty.Property.FIRSTNAME;
import static com.gallavio.client.controller.ProfileProperty.Property.LASTNAME;
import static com.gallavio.client.controller.ProfileProperty.Property.PHONENUMBER;
import static com.gallavio.client.controller.ProfileProperty.Property.USERID;
import static io.reactivex.Observable.empty;
import static io.reactivex.Observable.fromArray;

public class ProfileModel {

    private String creationDate;
    /**
     * Package-private map keyed by profile property; it holds every property except PHONENUMBER,
     * which lives in the phones array.
     */
    HashMap<ProfileProperty.Property, String> propertyValueMap = new HashMap<ProfileProperty.Property, String>();

    private ProfileModelPhone[] phones;
    private List<Email> emails;

    /**
     * Expects the data.user.generic path to exist, since getJSONObject throws JSONException when a
     * key is missing, while each field inside generic and the phones array are optional.
     */
    public static ProfileModel fromJSON(JSONObject jsonResponse) throws JSONException {
        final JSONObject user = jsonResponse.getJSONObject("data").getJSONObject("user");
        final JSONObject generic = user.getJSONObject("generic");

        ProfileModel model = new ProfileModel();

        if(generic.has("userid")) {
            model.setProperty(USERID, generic.getString("userid"));
        }

        if(generic.has("firstname")) {
            model.setProperty(FIRSTNAME, generic.getString("firstname"));
        }

        if(generic.has("lastname")) {
            model.setProperty(LASTNAME, generic.getString("lastname"));
        }

        if(generic.has("useremail")) {
            model.setProperty(EMAIL, generic.getString("useremail"));
        }

        if(generic.has("creationdate")) {
            model.setCreationDate(generic.getString("creationdate"));
        }

        // Phones are read from the user object, while emails below are read from the generic
        // object; toJSON writes them back to the same two places.
        if (user.has("phones")) {
            model.setPhones(getUserPhones(user.getJSONArray("phones")));
        }

        // Parse emails
        final boolean hasEmail = generic.has("emails");
        // The useremail value set above can be replaced here. For example, useremail "a@x" with
        // emails [{address: "b@x"}] ends with EMAIL "b@x". If the first entry has no address, the
        // useremail value is kept.
        if(hasEmail) {
            List<Email> emails = new ArrayList<>();
            final JSONArray jsonEmails = generic.getJSONArray("emails");
            for (int i = 0; i < jsonEmails.length(); i++) {
                final JSONObject jsonEmail = jsonEmails.getJSONObject(i);
                // Each array entry is turned back into a string and mapped onto Email through the
                // JSON parser, instead of being read field by field.
                final Email email = JsonParserImpl.Companion.getNewInstance().fromJson(jsonEmail.toString(), Email.class);
                emails.add(email);
            }

            // Searches for a better email
            final String betterEmail = extractBestAddressFromEmails(emails);
            if (betterEmail != null) {
                model.setProperty(EMAIL, betterEmail);
            }

            // Assigns to variable
            model.setEmails(emails);
        }

        return model;
    }

    /**
     * Returns the first entry's address, or null for an empty list; a null address on that first
     * entry also yields null.
     */
    @Nullable
    private static String extractBestAddressFromEmails(final List<Email> emails) {
        if(!emails.isEmpty()) {
            return emails.get(0).getAddress();
        }

        return null;
    }

    /**
     * Keeps the JSON order, so index i in the array is element i of the JSON array; an empty JSON
     * array gives a zero-length array, not null.
     */
    private static ProfileModelPhone[] getUserPhones(JSONArray phonesAsJson) throws JSONException {
        final ProfileModelPhone[] phones = new ProfileModelPhone[phonesAsJson.length()];
        for (int i = 0; i < phonesAsJson.length(); i++) {
            phones[i] = ProfileModelPhone.fromJSON((JSONObject)phonesAsJson.get(i));
        }
        return phones;
    }

    /**
     * Mirrors fromJSON: each of the four string properties and the creation date is written only
     * when it is non-null, so null values are left out, not written as JSON null.
     */
    public static JSONObject toJSON(ProfileModel model) throws JSONException {
        JSONObject jsonModel = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject generic = new JSONObject();

        String userid = model.getPropertyValue(ProfileProperty.Property.USERID);
        if(userid != null) {
            generic.put("userid", userid);
        }
        String firstname = model.getPropertyValue(ProfileProperty.Property.FIRSTNAME);
        if(firstname != null) {
            generic.put("firstname", firstname);
        }
        String lastname = model.getPropertyValue(ProfileProperty.Property.LASTNAME);
        if(lastname != null) {
            generic.put("lastname", lastname);
        }
        String useremail = model.getPropertyValue(ProfileProperty.Property.EMAIL);
        if(useremail != null) {
            generic.put("useremail", useremail);
        }
        String creationDate = model.getCreationDate();
        if(creationDate != null) {
            generic.put("creationdate", creationDate);
        }

        if(model.getEmails() != null && !model.getEmails().isEmpty()) {
            final JSONArray emailsJson = new JSONArray();
            for (Email e : model.getEmails()) {
                final String json = JsonParserImpl.Companion.getNewInstance().toJson(e);
                final JSONObject jsonObject = new JSONObject(json);
                emailsJson.put(jsonObject);
            }

            generic.put("emails", emailsJson);
        }

        // Reads the phones field directly, so it serializes whatever getActivePhone() last left
        // there, possibly a single phone.
        if (model.getPhones() != null) {
            JSONArray userPhones = new JSONArray();
            for(ProfileModelPhone phone : model.getPhones()) {
                userPhones.put(ProfileModelPhone.toJSON(phone));
            }
            user.put("phones", userPhones);
        }

        user.put("generic", generic);
        data.put("user", user);
        jsonModel.put("data", data);
        return jsonModel;
    }

    @Nullable
    public String getPropertyValue(ProfileProperty.Property prop)
    {
        // Calls getActivePhone() twice; each call replaces the phones array with the chosen phone.
        if(prop == PHONENUMBER) {
            return getActivePhone() == null ? null : getActivePhone().getPhoneNumber();
        }
        return propertyValueMap.get(prop);
    }

    public void setProperty(ProfileProperty.Property prop, String value) {
        // If no phone is marked active, getActivePhone() first stores a default active phone, so
        // the number is then set on that new phone.
        if(prop == PHONENUMBER) {
            getActivePhone().setPhoneNumber(value);
        } else {
            propertyValueMap.put(prop, value);
        }
    }

    /**
     * Joins first and last name with a space and trims, so a missing part leaves no stray space:
     * firstname "Ann" with lastname null gives "Ann", and both null gives "".
     */
    public String composeAccountOwner() {
        String firstname = getFirstname() == null? "" :getFirstname();
        String lastname = this.getLastname() == null ? "" : getLastname();
        String accountOwner = firstname + " " + lastname;
        accountOwner = accountOwner.trim();
        return accountOwner;
    }

    public String getUserid() {
        return getPropertyValue(USERID);
    }

    public void setUserid(String userid) {
        setProperty(USERID, userid);
    }

    public String getFirstname() {
        return getPropertyValue(FIRSTNAME);
    }

    public void setFirstname(String firstname) {
        setProperty(FIRSTNAME, firstname);
    }

    public String getLastname() {
        return getPropertyValue(LASTNAME);
    }

    public void setLastname(String lastname) {
        setProperty(LASTNAME, lastname);
    }

    @Deprecated
    public String getUseremail() {
        return getPropertyValue(EMAIL);
    }

    public void setUseremail(String useremail) {
        setProperty(EMAIL, useremail);
    }

    public void setPhoneNumber(String phoneNumber) {
        setProperty(PHONENUMBER, phoneNumber);
    }

    @Nullable
    protected ProfileModelPhone[] getPhones() {
        return phones;
    }

    protected void setPhones(ProfileModelPhone[] phones) {
        this.phones = phones;
    }

    /**
     * getActivePhone : this method returns the current phone in the account.
     * Since an user phone number can be:
     *   inactive => phone number not validated
     *      { ...
     *       "active": "false",
     *       "payment": "false",
     *       "lastchangedate": ""
     *      }
     *   active => phone number validated because it is the one in which the account has been activated
     * While the user may have multiple phones in the list (since the phone number can change) only one is marked as "active"
     * In the case of no active phone a default active phone is returned.
     * The phones of this model are replaced by the returned phone.
     * @return the active phone
     */
    public ProfileModelPhone getActivePhone() {
        // A null phones array is treated as empty, which leads straight to the default phone.
        Observable<ProfileModelPhone> observable = phones != null ? fromArray(phones) : empty();
        // The active flag matches "true" in any letter case. The default phone is built on every
        // call, even when an active phone exists. blockingGet returns at once here, because the
        // source is a plain array or empty.
        return observable.filter(phone -> phone.getActive().equalsIgnoreCase("true"))
                .first(createDefaultActivePhone())
                .doOnSuccess(phone -> setPhones(new ProfileModelPhone[] { phone }))
                .blockingGet();

    }

    private ProfileModelPhone createDefaultActivePhone() {
        return ProfileModelPhone.from("3482", "true");
    }

    public String getPhoneNumber(){
        return getPropertyValue(ProfileProperty.Property.PHONENUMBER);
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    @Nullable
    public List<Email> getEmails() {
        return emails;
    }

    public void setEmails(List<Email> emails) {
        this.emails = emails;
    }
}
