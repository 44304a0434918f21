package org.bralatra.core

import android.os.Parcelable

/**
 * Marker for the results of requests and dialogs.
 */
interface Result : Parcelable
