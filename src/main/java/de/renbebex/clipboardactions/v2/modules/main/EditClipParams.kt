/*
 * Opens EditClipUiModule for a clip Uri, which may be null, together with a flag for whether the
 * screen starts in edit mode. Both values are written to a Parcel in a fixed order.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import de.renbebex.clipboardactions.v2.modules.edit.EditClipUiModule

import org.bralatra.core.Param

class EditClipParams(val clipUri: Uri?, val inEditMode: Boolean) : Param(EditClipUiModule::class.java) {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Uri is written first and the flag second, and createFromParcel reads them in the
        // same order. Reordering either side would misread the Parcel.
        parcel.writeParcelable(clipUri, flags)
        parcel.writeInt(if (inEditMode) 1 else 0)
    }

    class Creator : Parcelable.Creator<EditClipParams> {
        override fun createFromParcel(`in`: Parcel): EditClipParams? {
            // For example, a null Uri with edit mode on is written as the parcelable followed by
            // 1, and it reads back as (null, true).
            return EditClipParams(
                    `in`.readParcelable(EditClipParams::class.java.classLoader),
                    `in`.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<EditClipParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

}
