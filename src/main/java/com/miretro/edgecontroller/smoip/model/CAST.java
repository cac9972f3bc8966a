/*
 * Gson model of cast settings: a setup state and two flags, mapped to their snake_case keys by
 * SerializedName. Under Gson, a setup-state string other than the three State names leaves
 * castSetupState null.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

public class CAST {
    @SerializedName("cast_setup_state")
    private State castSetupState;
    @SerializedName("tutorials_seen")
    private boolean tutorialSeen;
    @SerializedName("share_usage_data")
    private boolean shareUsageData;

    public enum State {
        @SerializedName("not_set_up")
        NOT_SET_UP,
        @SerializedName("enabled")
        ENABLED,
        @SerializedName("disabled")
        DISABLED
    }

    public State getCastSetupState() {
        return castSetupState;
    }

    public void setCastSetupState(State castSetupState) {
        this.castSetupState = castSetupState;
    }

    public boolean isTutorialSeen() {
        return tutorialSeen;
    }

    public void setTutorialSeen(boolean tutorialSeen) {
        this.tutorialSeen = tutorialSeen;
    }

    public boolean isShareUsageData() {
        return shareUsageData;
    }

    public void setShareUsageData(boolean shareUsageData) {
        this.shareUsageData = shareUsageData;
    }
}
