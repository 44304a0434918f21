/*
 * Names MainUiModule as the screen to open and carries no data. A marker int written to the Parcel
 * decides whether the creator rebuilds an instance.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Parcel
import android.os.Parcelable

import org.bralatra.core.Param

class MainParams : Param(MainUiModule::class.java) {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<MainParams?> {
        override fun createFromParcel(`in`: Parcel): MainParams? {
            // A non-zero marker rebuilds the params, while 0 gives null. writeToParcel always
            // writes 1.
            return if (`in`.readInt() != 0) MainParams() else null
        }

        override fun newArray(size: Int): Array<MainParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

}
