/*
 * Keeps a permission request as observable data whose state is RUNNING while any permission is
 * UNKNOWN and COMPLETED otherwise. It starts as RUNNING and is corrected at construction;
 * recheckPermissions asks a PermissionChecker and publishes a new request, but only while the
 * request is still RUNNING.
 */
package org.bralatra.core

import org.bralatra.android.extension.NonnullLiveData
import org.bralatra.core.PermissionChannel.PermissionRequest
import org.bralatra.core.PermissionChannel.PermissionRequestState
import org.bralatra.core.PermissionChannel.PermissionState

internal class PermissionRequestLiveData(permissionStates: Map<Permission, PermissionState>) : NonnullLiveData<PermissionRequest>(initialValue = PermissionRequest(permissionStates, PermissionRequestState.RUNNING)) {

    init {
        val actualState = computeState(value.permissionStates)
        // An empty map or one without UNKNOWN entries becomes COMPLETED at once, so later rechecks
        // do nothing.
        if (actualState != value.state) value = value.copy(state = actualState)
    }

    private fun computeState(permissionStates: Map<Permission, PermissionState>): PermissionRequestState =
        if (permissionStates.values.any { it === PermissionState.UNKNOWN }) {
            PermissionRequestState.RUNNING
        } else {
            PermissionRequestState.COMPLETED
        }

    fun unknownPermissions(): List<Permission> = value.permissionStates.filterValues { it === PermissionState.UNKNOWN }.keys.toList()

    fun recheckPermissions(permissionChecker: PermissionChecker) {
        if (value.state === PermissionRequestState.RUNNING) {
            val stateChangedPermissions: Map<Permission, PermissionState> = value.permissionStates.map { (permission, state) ->
                val isPermissionGranted: Boolean = permissionChecker.isPermissionGranted(permission)
                // A granted check wins; a failed one downgrades only a GRANTED entry, so {A:
                // UNKNOWN, B: GRANTED} with only A granted becomes {A: GRANTED, B: REJECTED},
                // COMPLETED.
                if (isPermissionGranted) {
                    permission to PermissionState.GRANTED
                } else if (!isPermissionGranted && state === PermissionState.GRANTED) {
                    permission to PermissionState.REJECTED
                } else {
                    permission to state
                }
            }.toMap()
            value = PermissionRequest(permissionStates = stateChangedPermissions, state = computeState(stateChangedPermissions))
        }
    }
}
