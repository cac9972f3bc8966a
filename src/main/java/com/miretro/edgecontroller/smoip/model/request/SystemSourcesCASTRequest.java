/*
 * Holds the three boolean settings sent on the CAST source path, each left null when the caller
 * does not set it.
 */
package com.miretro.edgecontroller.smoip.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Params of /system/sources/CAST.
 */
public class SystemSourcesCASTRequest extends RequestParam {
    private Boolean acceptTerms;
    /**
     * Gson reads and writes this field under the JSON key tutorials_seen, so renaming the Java
     * field does not change that key.
     */
    @SerializedName("tutorials_seen")
    private Boolean tutorialSeen;
    private Boolean shareUsageData;

    public Boolean getAcceptTerms() { return acceptTerms; }

    public void setAcceptTerms(Boolean acceptTerms) { this.acceptTerms = acceptTerms; }

    public Boolean getTutorialSeen() { return tutorialSeen; }

    public void setTutorialSeen(Boolean tutorialSeen) { this.tutorialSeen = tutorialSeen; }

    public Boolean getShareUsageData() { return shareUsageData; }

    public void setShareUsageData(Boolean shareUsageData) { this.shareUsageData = shareUsageData; }
}
