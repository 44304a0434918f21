package org.bralatra.core

import android.os.Parcelable

/**
 * Parameters for a [UiModule].
 *
 * @param moduleClass The class object of the UI module [UiModule].
 */
public abstract class Param(public open val moduleClass: Class<out UiModule<*, *, *>>) : Parcelable
