/*
 * Describes a queued transfer: whether it is forced or pause-forced, and the blocking conditions
 * (full storage, missing mandatory email, unaccepted terms, failure) that can be recorded on it.
 */
package com.gallavio.transfer;

public interface PendingTransfer {

    boolean isForced();

    boolean isPauseForced();

    boolean isStorageFull();

    void setStorageFull(boolean storageFull);

    boolean isMandatoryEmailNotSet();

    void setMandatoryEmailNotSet(boolean mandatoryEmailNotSet);

    boolean isTermsAndConditionNotAccepted();

    void setTermsAndConditionNotAccepted(boolean termsAndConditionNotAccepted);

    void setFailed(boolean failed);

}
