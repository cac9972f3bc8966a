/*
 * Base model for a playback unit, holding its name, model, configured flag, input sources and id.
 * Gson serializes it under the shown names, and it passes between Android components as a
 * Parcelable. Subclasses write their own fields after these in the parcel and supply createCACP,
 * which builds the control point for that unit. The no-argument constructor starts with an empty
 * input-source list; the Parcel constructor rebuilds every field in the order writeToParcel writes
 * them.
 */
package com.miretro.edgecontroller.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.miretro.edgecontroller.controlpoint.CambridgeAudioControlPoint;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public abstract class Unit implements Parcelable {

    private static final String TAG = "UNIT";

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SerializedName("model")
    private String model;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @SerializedName("isConfigured")
    private boolean isConfigured;

    public boolean isConfigured() {
        return isConfigured;
    }

    public void setIsConfigured(boolean isConfigured) {
        this.isConfigured = isConfigured;
    }

    @SerializedName("inputSources")
    private List<InputSource> inputSources;

    public List<InputSource> getInputSources() {
        return inputSources;
    }

    public void setInputSources(List<InputSource> inputSources) {
        this.inputSources = inputSources;
    }

    @SerializedName("unitId")
    private String unitId;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Same effect as setIsConfigured; both write isConfigured.
     */
    public void setConfigured(boolean configured) {
        isConfigured = configured;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(model);
        // The flag is stored as one byte, and reading treats any nonzero byte as true.
        dest.writeByte(isConfigured ? (byte) 1 : (byte) 0);
        // writeTypedList writes the list's size and then each element; a null list is written as a
        // marker that createTypedArrayList reads back as null.
        dest.writeTypedList(inputSources);
        dest.writeString(unitId);
    }

    public Unit() {
        this.inputSources = new ArrayList<>();
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; subclasses call this first
     * and then read their own fields.
     */
    protected Unit(Parcel in) {
        name = in.readString();
        model = in.readString();
        isConfigured = in.readByte() != 0;
        inputSources = in.createTypedArrayList(InputSource.CREATOR);
        unitId = in.readString();
    }

    @Override
    public String toString() {
        return "Unit{" +
                "name='" + name + '\'' +
                ", model='" + model + '\'' +
                ", isConfigured=" + isConfigured +
                ", inputSources=" + inputSources +
                ", unitId='" + unitId + '\'' +
                '}';
    }

    /**
     * Each subclass returns a control point for its own unit; SMoIPUnit connects to its IP
     * address.
     */
    public abstract CambridgeAudioControlPoint createCACP();
}
