/*
 * A source of the unit, carried between screens in a Parcel: id, name, two flags and a nested
 * Trim. The Parcel constructor and writeToParcel handle the fields in one shared order, so a field
 * added to one must be added at the same place in the other.
 */
package com.miretro.edgecontroller.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A source of the unit as the app shows it. The trim is in the app's steps (the unit's value / 10).
 */
public class InputSource implements Parcelable {
    private String id;
    private String name;
    private boolean uiSelectable;
    private boolean nameable;
    private Trim trim;

    public InputSource() {
    }

    protected InputSource(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Each flag is stored as one byte; any nonzero value reads as true.
        uiSelectable = in.readByte() != 0;
        nameable = in.readByte() != 0;
        // The Trim is rebuilt through its own class loader, so Trim must itself be Parcelable; a
        // null trim written by writeParcelable comes back as null.
        trim = in.readParcelable(Trim.class.getClassLoader());
    }

    public static final Creator<InputSource> CREATOR = new Creator<InputSource>() {
        @Override
        public InputSource createFromParcel(Parcel in) {
            return new InputSource(in);
        }

        @Override
        public InputSource[] newArray(int size) {
            return new InputSource[size];
        }
    };

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isUiSelectable() { return uiSelectable; }

    public void setUiSelectable(boolean uiSelectable) { this.uiSelectable = uiSelectable; }

    /**
     * The getter and the setter are spelled differently, so tools that pair accessors by name will
     * not match them.
     */
    public boolean isNamable() { return nameable; }

    public void setNameable(boolean nameable) { this.nameable = nameable; }

    public Trim getTrim() { return trim; }

    public void setTrim(Trim trim) { this.trim = trim; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (uiSelectable ? 1 : 0));
        dest.writeByte((byte) (nameable ? 1 : 0));
        // The trim is written last, matching its place in the constructor; flags are passed
        // through to the nested object.
        dest.writeParcelable(trim, flags);
    }

    @Override
    public String toString() {
        // Leaves out nameable and trim, so two sources that print the same can still differ in
        // those fields.
        return "InputSource{id=" + id + ", name=" + name + ", uiSelectable=" + uiSelectable + "}";
    }
}
