/*
 * A preset slot that can be passed in a Parcel between screens. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and CREATOR is the entry Android uses to
 * rebuild the object.
 */
package com.miretro.edgecontroller.main.presets.model.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A preset slot as the presets screen shows it. An empty slot has an empty name.
 */
public class Preset implements Parcelable {
    private int id;
    /**
     * Only the no-arg constructor leaves this empty; the Parcel constructor replaces it with
     * whatever string was written, which may be null.
     */
    private String name = "";
    private String type;
    private String artUrl;
    private boolean isPlaying;

    public Preset() {
    }

    /**
     * Reads id, name, type, artUrl and then the playing flag, in exactly the order writeToParcel
     * writes them; if either side is reordered, every later field is read from the wrong bytes.
     */
    protected Preset(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readString();
        artUrl = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 0 or 1.
        isPlaying = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name when it unparcels a Preset, so it must stay public
     * and keep this name.
     */
    public static final Creator<Preset> CREATOR = new Creator<Preset>() {
        @Override
        public Preset createFromParcel(Parcel in) {
            return new Preset(in);
        }

        @Override
        public Preset[] newArray(int size) {
            return new Preset[size];
        }
    };

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getArtUrl() { return artUrl; }

    public void setArtUrl(String artUrl) { this.artUrl = artUrl; }

    public boolean isPlaying() { return isPlaying; }

    public void setIsPlaying(boolean isPlaying) { this.isPlaying = isPlaying; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(artUrl);
        // Parcel is given the boolean as a single byte, 1 or 0, which the constructor decodes.
        dest.writeByte((byte) (isPlaying ? 1 : 0));
    }
}
