/*
 * Opens Android10HelpUiModule and carries a single flag saying whether the help needs
 * confirmation. The flag survives a Parcel round trip as an int.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Parcel
import android.os.Parcelable

import de.renbebex.clipboardactions.v2.modules.notices.Android10HelpUiModule

import org.bralatra.core.Param

class Android10HelpParams(val needConfirmation: Boolean) : Param(Android10HelpUiModule::class.java) {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written as 1 for true and 0 for false. The creator reads any non-zero value back as
        // true, so the write and the read must stay in step.
        parcel.writeInt(if (needConfirmation) 1 else 0)
    }

    class Creator : Parcelable.Creator<Android10HelpParams> {
        override fun createFromParcel(`in`: Parcel): Android10HelpParams? {
            return Android10HelpParams(
                `in`.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Android10HelpParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

}
