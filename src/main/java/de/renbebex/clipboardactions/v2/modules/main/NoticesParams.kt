/*
 * Parameter for the notices screen, made Parcelable with a single int marker and no other state.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Parcel
import android.os.Parcelable

import de.renbebex.clipboardactions.v2.modules.notices.NoticesUiModule

import org.bralatra.core.Param

class NoticesParams : Param(NoticesUiModule::class.java) {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence marker read back by the creator
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<NoticesParams> {
        override fun createFromParcel(parcel: Parcel): NoticesParams? {
            // Any nonzero value yields a fresh instance and 0 yields null; writeToParcel always
            // writes 1, so it never produces the null case.
            return if (parcel.readInt() != 0) {
                NoticesParams()
            } else {
                null
            }
        }

        override fun newArray(size: Int): Array<NoticesParams?> {
            return arrayOfNulls(size)
        }
    }
}
