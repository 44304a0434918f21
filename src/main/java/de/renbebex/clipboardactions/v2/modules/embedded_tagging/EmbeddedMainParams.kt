/*
 * Carries the clip Uri for EmbeddedMainUiModule and moves it through a Parcel, so the screen can
 * be rebuilt from saved state.
 */
package de.renbebex.clipboardactions.v2.modules.embedded_tagging

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import org.bralatra.core.Param

class EmbeddedMainParams(val clip: Uri) : Param(EmbeddedMainUiModule::class.java) {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes only the Uri, and createFromParcel reads that single value back with this class's
        // loader.
        parcel.writeParcelable(clip, flags)
    }

    class Creator : Parcelable.Creator<EmbeddedMainParams> {
        override fun createFromParcel(`in`: Parcel): EmbeddedMainParams? {
            return EmbeddedMainParams(
                    `in`.readParcelable(EmbeddedMainParams::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<EmbeddedMainParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR = Creator()
    }
}
