/*
 * Holds a current trim value together with its maximum and minimum, and makes it Parcelable.
 * Values are written and read by position, so writeToParcel and CREATOR must keep the same order:
 * current, maximum, minimum.
 */
package com.miretro.edgecontroller.model

import android.os.Parcel
import android.os.Parcelable

class Trim(var current: Int, val maximum: Int, val minimum: Int) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Trim> {
            override fun createFromParcel(parcel: Parcel): Trim {
                return Trim(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<Trim?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(current)
            writeInt(maximum)
            writeInt(minimum)
        }
    }
}
