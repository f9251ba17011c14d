/*
 * Holds the session management choices. The nullable constructor parameters are turned into
 * non-null properties, so callers can pass null for "not set" and the rest of the code reads plain
 * values.
 */
package com.telsaria.ampsbb.security.session

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModel

/**
 * Settings of the sessionManagement section. A null fixation or creation policy stands for the
 * Spring default (changeSessionId, ifRequired) and a null URL for none; a null maximumSessions
 * leaves the session count unlimited, and a null bean model leaves that strategy unset.
 */
class SessionManagementModel(
    disabled: Boolean = false,
    sessionFixation: SessionFixation? = null,
    invalidSessionUrl: String? = null,
    sessionCreationPolicy: SessionCreationPolicy? = null,
    var enableSessionUrlRewriting: Boolean = false,
    authErrorUrl: String? = null,
    var maximumSessions: Int? = null,
    var maximumSessionsPreventsLogin: Boolean = false,
    expiredUrl: String? = null,
    var expiredSessionStrategy: BeanCreatorModel? = null,
    var sessionRegistry: BeanCreatorModel? = null,
    var sessionAuthenticationStrategy: BeanCreatorModel? = null,
    var invalidSessionStrategy: BeanCreatorModel? = null,
    var sessionFailureHandler: BeanCreatorModel? = null,
) : SecurityModel(disabled) {
    /**
     * Null becomes CHANGE_SESSION_ID, the sole isDefault constant; first would throw if no
     * constant were marked.
     */
    var sessionFixation: SessionFixation = sessionFixation ?: SessionFixation.values().first { it.isDefault }
    /**
     * Null becomes "", which stands for no URL; the same holds for the other URL fields below.
     */
    var invalidSessionUrl: String = invalidSessionUrl ?: ""
    /**
     * Null becomes IF_REQUIRED, the one default constant of SessionCreationPolicy.
     */
    var sessionCreationPolicy: SessionCreationPolicy =
        sessionCreationPolicy ?: SessionCreationPolicy.values().first { it.isDefault }
    /**
     * An empty string means no authentication error URL.
     */
    var authErrorUrl: String = authErrorUrl ?: ""
    /**
     * An empty string means no expired-session URL.
     */
    var expiredUrl: String = expiredUrl ?: ""
}
