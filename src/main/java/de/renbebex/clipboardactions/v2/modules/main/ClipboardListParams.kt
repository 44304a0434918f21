/*
 * Names ClipboardListUiModule as the screen to open and carries no data. When parcelled it writes
 * a single marker int, which the creator uses to decide whether to rebuild an instance.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Parcel
import android.os.Parcelable

import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardListUiModule

import org.bralatra.core.Param

class ClipboardListParams() : Param(ClipboardListUiModule::class.java) {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Always writes 1, so a Parcel written here always reads back as a new
        // ClipboardListParams.
        parcel.writeInt(1)

    }

    class Creator : Parcelable.Creator<ClipboardListParams?> {
        override fun createFromParcel(`in`: Parcel): ClipboardListParams? {
            // A 0 read from the Parcel yields null, and any other value yields a fresh instance.
            return if (`in`.readInt() == 0) null else ClipboardListParams()
        }

        override fun newArray(size: Int): Array<ClipboardListParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

}
