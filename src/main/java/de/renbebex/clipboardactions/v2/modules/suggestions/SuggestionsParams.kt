/*
 * A parameter object that opens SuggestionUiModule; it holds no data of its own.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

import android.os.Parcel
import android.os.Parcelable

import org.bralatra.core.Param

class SuggestionsParams : Param(SuggestionUiModule::class.java) {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Writes only a marker int of 1.
    dest.writeInt(1)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<SuggestionsParams> {

    /**
     * Any nonzero marker, including the 1 that writeToParcel writes, rebuilds the params; 0 yields
     * null.
     */
    override fun createFromParcel(parcel: Parcel): SuggestionsParams? {
      val marker = parcel.readInt()
      return if (marker != 0) {
        SuggestionsParams()
      } else {
        null
      }
    }

    override fun newArray(size: Int): Array<SuggestionsParams?> {
      return arrayOfNulls(size)
    }
  }
}
