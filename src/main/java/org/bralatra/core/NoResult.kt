/*
 * Parcels the no-result singleton as one int flag and restores the same object from it.
 */
package org.bralatra.core

import android.os.Parcel
import android.os.Parcelable

/**
 * A [Result] for no result.
 */
public object NoResult : Result {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    public val CREATOR: Parcelable.Creator<NoResult?> = object : Parcelable.Creator<NoResult?> {
        override fun createFromParcel(source: Parcel): NoResult? {
            // A zero flag yields null, so the 1 written above is what lets a round trip return
            // NoResult.
            return if (source.readInt() != 0) NoResult else null
        }

        override fun newArray(size: Int): Array<NoResult?> {
            return arrayOfNulls(size)
        }
    }
}
