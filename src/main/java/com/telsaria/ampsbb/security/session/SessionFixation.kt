/*
 * Lists the session fixation strategies, each naming its configurer call and carrying a display
 * label.
 */
package com.telsaria.ampsbb.security.session

/**
 * What a security configuration does with the session when a user logs in; method is the
 * configurer call that chooses it. Changing the session id is the default.
 */
enum class SessionFixation(val method: String, val isDefault: Boolean = false) {
    /**
     * The only isDefault constant; SessionManagementModel falls back to it when given null.
     */
    CHANGE_SESSION_ID("changeSessionId", true),
    MIGRATE_SESSION("migrateSession"),
    NEW_SESSION("newSession"),
    NONE("none");

    /**
     * MIGRATE_SESSION is shown as "Migrate session".
     */
    override fun toString(): String = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
}
