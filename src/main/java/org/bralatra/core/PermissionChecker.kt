package org.bralatra.core

/**
 * An interface for confirming the permissions granted to an application on the current OS device.
 */
public interface PermissionChecker {

    /**
     * Returns whether a [permission] has been granted by the user.
     *
     * @param permission A permission to check.
     * @return `true` if the [permission] has been granted by the user, `false` otherwise.
     */
    public fun isPermissionGranted(permission: Permission): Boolean
}
