/*
 * Parameter object without fields that points to SupportDevelopmentUiModule. Its parcel holds a
 * single marker int that createFromParcel reads back.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Parcel
import android.os.Parcelable

import de.renbebex.clipboardactions.v2.modules.support_development.SupportDevelopmentUiModule

import org.bralatra.core.Param

class SupportDevelopmentParams() : Param(SupportDevelopmentUiModule::class.java) {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The marker 1 is the only parcel content; createFromParcel returns an instance for any
        // non-zero value and null for 0.
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<SupportDevelopmentParams> {
        override fun createFromParcel(`in`: Parcel): SupportDevelopmentParams? {
            return if (`in`.readInt() != 0) {
                SupportDevelopmentParams()
            } else {
                null
            }
        }

        override fun newArray(size: Int): Array<SupportDevelopmentParams?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Android looks up this static CREATOR field to rebuild the object from a parcel.
         */
        @JvmField
        val CREATOR = Creator()
    }
}
