package org.bralatra.core

/**
 * A permission.
 *
 * @property systemName The name to pass to [Context.checkSelfPermission] and [Activity.requestPermissions].
 */
public data class Permission(public val systemName: String) {

    /**
     * These are shared instances for common permissions. Permission is a data class, so equality
     * compares systemName, and a new Permission with the same name equals these.
     */
    public companion object {

        /**
         * Much used permissions.
         *
         * System permission names are those of [Manifest.permission].
         */
        @JvmStatic
        public val LOCATION: Permission = Permission("android.permission.ACCESS_FINE_LOCATION")

        /**
         * Much used permissions.
         *
         * System permission names are those of [Manifest.permission].
         */
        @JvmStatic
        public val READ_CONTACTS: Permission = Permission("android.permission.READ_CONTACTS")

        /**
         * Much used permissions.
         *
         * System permission names are those of [Manifest.permission].
         */
        @JvmStatic
        public val WRITE_EXTERNAL_STORAGE: Permission = Permission("android.permission.WRITE_EXTERNAL_STORAGE")
    }
}
