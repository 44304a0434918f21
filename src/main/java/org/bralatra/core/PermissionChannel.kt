package org.bralatra.core

/**
 * Describes a permission request: the state of each permission and whether the request is still
 * running. COMPLETED means no permission is left UNKNOWN.
 */
public interface PermissionChannel {

    /**
     * Contains the current states of the permissions and the state of the request.
     *
     * When [state] becomes [PermissionRequestState.COMPLETED], no permission state is [PermissionState.UNKNOWN].
     *
     * @property permissionStates The states of the permissions.
     * @property state The state of the permission request.
     */
    public data class PermissionRequest(val permissionStates: Map<Permission, PermissionState>, val state: PermissionRequestState)

    /**
     * The state of the permission request.
     */
    public enum class PermissionRequestState {

        /**
         * On request.
         */
        RUNNING,

        /**
         * The state of the permission has been finalized for all permissions.
         */
        COMPLETED
    }

    /**
     * The state of a permission.
     */
    public enum class PermissionState {

        /**
         * Granted.
         */
        GRANTED,

        /**
         * Rejected.
         */
        REJECTED,

        /**
         * Rejected with "Do not ask me again".
         */
        PERMANENT_REJECTED,

        /**
         * The state has not been determined.
         */
        UNKNOWN
    }
}
