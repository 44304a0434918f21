/*
 * Carries the DialogCreator class that builds a dialog, defaulting to CommonDialogCreator, and
 * survives parcelling by writing that class as a Serializable.
 */
package org.bralatra.core

import android.os.Parcel
import android.os.Parcelable

import org.bralatra.dialogs.CommonDialogCreator

/**
 * Dialog requirement
 *
 * @param dialogCreatorClass it specifies how widget is going to be created
 */
class DialogParam(val dialogCreatorClass: Class<out DialogCreator> = CommonDialogCreator::class.java) :
    Param(DialogModule::class.java) {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(dialogCreatorClass)
    }

    class Creator : Parcelable.Creator<DialogParam> {
        /**
         * Reads back the single Serializable that writeToParcel wrote, so any new field needs
         * matching writes and reads in the same order.
         */
        override fun createFromParcel(parcel: Parcel) =
            DialogParam(parcel.readSerializable() as Class<DialogCreator>)

        override fun newArray(size: Int): Array<DialogParam?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Android's Parcelable loading looks up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DialogParam> = Creator()
    }
}
