/*
 * Opens EditTagsUiModule for one clip, given by its Uri. The Uri is the only value written to a
 * Parcel, and the creator reads it back with this class's loader.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import de.renbebex.clipboardactions.v2.modules.edit_tags.EditTagsUiModule

import org.bralatra.core.Param

class EditTagsParams(val clipUri: Uri) : Param(EditTagsUiModule::class.java) {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(clipUri, flags)
    }

    class Creator : Parcelable.Creator<EditTagsParams> {
        override fun createFromParcel(`in`: Parcel): EditTagsParams {
            // Unlike the other creators here, this one declares a non-null return, so the Uri read
            // back is passed straight to the constructor.
            return EditTagsParams(`in`.readParcelable(EditTagsParams::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<EditTagsParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Creator = Creator()
    }

}
