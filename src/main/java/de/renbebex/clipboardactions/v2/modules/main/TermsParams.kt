/*
 * Parameter object without fields for TermsUiModule. Its parcel form is one int, and a non-zero
 * value recreates an instance.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Parcel
import android.os.Parcelable

import de.renbebex.clipboardactions.v2.modules.notices.TermsUiModule

import org.bralatra.core.Param

class TermsParams() : Param(TermsUiModule::class.java) {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the marker that createFromParcel checks; reading 0 yields null.
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<TermsParams> {
        override fun createFromParcel(`in`: Parcel): TermsParams? {
            return if (`in`.readInt() != 0) {
                TermsParams()
            } else {
                null
            }
        }

        override fun newArray(size: Int): Array<TermsParams?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Exposed as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR = Creator()
    }
}
