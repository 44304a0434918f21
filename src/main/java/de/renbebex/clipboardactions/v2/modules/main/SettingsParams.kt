/*
 * Params that open SettingsUiModule at an optional preference root key; only that key is
 * parcelled.
 */
package de.renbebex.clipboardactions.v2.modules.main

import android.os.Parcel
import android.os.Parcelable

import de.renbebex.clipboardactions.v2.modules.settings.SettingsUiModule

class SettingsParams(
    override val preferenceRootKey: String? = null
) : PreferenceParams<SettingsUiModule>(
    preferenceRootKey,
    SettingsUiModule::class.java
) {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null key is written and read back as null, which rebuilds SettingsParams with no root
        // key.
        parcel.writeString(preferenceRootKey)
    }

    companion object CREATOR : Parcelable.Creator<SettingsParams> {
        override fun createFromParcel(parcel: Parcel) = SettingsParams(parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<SettingsParams>(size)
    }
}
