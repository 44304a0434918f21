/*
 * Carries an activity result's request code, result code and optional intent through a parcel,
 * written and read back in the same order.
 */
package org.bralatra.core

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

/**
 * The parameters of [Activity.onActivityResult].
 */
public class OnActivityResult(public val requestCode: Int, public val resultCode: Int, public val oldIntent: Intent?) : Result {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(requestCode)
        dest.writeInt(resultCode)
        dest.writeParcelable(oldIntent, flags)
    }

    public companion object CREATOR : Parcelable.Creator<OnActivityResult?> {
        override fun createFromParcel(source: Parcel): OnActivityResult? {
            // Arguments evaluate left to right, so the two readInt calls return requestCode then
            // resultCode; the intent is read with this class's loader.
            return OnActivityResult(source.readInt(), source.readInt(), source.readParcelable(OnActivityResult::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<OnActivityResult?> {
            return arrayOfNulls(size)
        }
    }
}
