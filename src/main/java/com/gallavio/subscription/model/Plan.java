package com.gallavio.subscription.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A subscription plan as the server lists it ("subscription/plan" get). The message code tells
 * the plan's relation to the account: "NA-000" is the plan the account is on.
 */
public class Plan implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("displayname")
    private String displayname;

    @SerializedName("description")
    private String description;

    @SerializedName("price")
    private Double price;

    @SerializedName("currency")
    private String currency;

    @SerializedName("period")
    private String period;

    @SerializedName("paymenttype")
    private String paymentType;

    @SerializedName("activateable")
    private Boolean activateable;

    @SerializedName("businessvalue")
    private Integer businessvalue;

    @SerializedName("messagecode")
    private String messagecode;

    /** The storage of the plan, in bytes. */
    @SerializedName("quota")
    private String quota;

    /** Whether the plan's storage has no limit (its quota then says nothing). */
    @SerializedName("nolimit")
    private Boolean nolimit;

    /** The names of the feature packages the plan includes. */
    @SerializedName("packages")
    private List<String> packages;

    public String getName() {
        return name;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getDescription() {
        return description;
    }

    public Double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPeriod() {
        return period;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public Boolean getActivateable() {
        return activateable;
    }

    public Integer getBusinessvalue() {
        return businessvalue;
    }

    public String getMessagecode() {
        return messagecode;
    }

    public boolean getNolimit() {
        return nolimit != null && nolimit;
    }

    public String getQuota() {
        return quota;
    }

    public List<String> getPackages() {
        return packages;
    }
}
