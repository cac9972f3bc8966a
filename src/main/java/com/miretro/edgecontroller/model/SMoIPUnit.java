/*
 * A unit found on the network at an IP address. It can be passed between Android components as a
 * Parcelable and turned into a control point. createCACP saves the address and the "smoip" type to
 * preferences, then connects a new SMoIPControlPoint to that address. Parceling writes the base
 * Unit fields first, then the address and the cast flag, and the Parcel constructor reads them
 * back in that order.
 */
package com.miretro.edgecontroller.model;

import android.os.Parcel;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.controlpoint.CambridgeAudioControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.utils.Log;
import com.google.gson.annotations.SerializedName;

import java.net.InetAddress;

public class SMoIPUnit extends Unit {

    private static final String TAG = "SMOIPU";

    @SerializedName("address")
    private InetAddress address;

    public InetAddress getAddress() {
        return address;
    }

    public void setAddress(InetAddress address) {
        this.address = address;
    }

    @SerializedName("castCapable")
    private boolean castCapable;

    public boolean isCastCapable() {
        return castCapable;
    }

    public void setCastCapable(boolean castCapable) {
        this.castCapable = castCapable;
    }

    /**
     * Type tag that createCACP stores in preferences next to the address.
     */
    public static final String TYPE = "smoip";

    /**
     * Cast capability starts false; only setCastCapable changes it.
     */
    public SMoIPUnit(InetAddress address) {
        super();
        this.address = address;
        castCapable = false;
    }

    @Override
    public CambridgeAudioControlPoint createCACP() {
        Log.d(TAG, "createCACP ip=" + address.getHostAddress() + " unitID=" + getUnitId());
        // Preferences are written before connecting, so they name this unit even if connect
        // throws.
        EdgeApplication.prefs.setIpAddress(address.getHostAddress());
        EdgeApplication.prefs.setUnitType(TYPE);
        return new SMoIPControlPoint.Builder(address.getHostAddress()).connect();
    }

    protected SMoIPUnit(Parcel in) {
        super(in);
        // The address is read back through Java serialization, at the same point in the order
        // where writeToParcel wrote it.
        address = (InetAddress) in.readSerializable();
        // The flag is stored as an int: 1 for true, anything else reads as false.
        castCapable = in.readInt() == 1;
    }

    /**
     * Used by Android to rebuild a unit, and arrays of units, from a Parcel.
     */
    public static final Creator<SMoIPUnit> CREATOR = new Creator<SMoIPUnit>() {
        @Override
        public SMoIPUnit createFromParcel(Parcel in) {
            return new SMoIPUnit(in);
        }

        @Override
        public SMoIPUnit[] newArray(int size) {
            return new SMoIPUnit[size];
        }
    };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(address);
        dest.writeInt(castCapable ? 1 : 0);
    }

    @Override
    public String toString() {
        return "SMoIPUnit{" +
                "address=" + address +
                ", castCapable=" + castCapable +
                "} " + super.toString();
    }
}
