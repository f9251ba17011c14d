package com.telsaria.ampsbb.security.rememberme

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModel

/**
 * Settings of the rememberMe section. Blank texts and a null token validity leave Spring's
 * defaults; a null bean model leaves that bean unset.
 */
class RememberMeModel(
    disabled: Boolean = false,
    var useSecureCookie: Boolean = false,
    var alwaysRemember: Boolean = false,
    var rememberMeParameter: String = "",
    var rememberMeCookieName: String = "",
    var rememberMeCookieDomain: String = "",
    var key: String = "",
    var tokenValiditySeconds: Long? = null,
    var userDetailsService: BeanCreatorModel? = null,
    var tokenRepository: BeanCreatorModel? = null,
    var authenticationSuccessHandler: BeanCreatorModel? = null,
    var rememberMeServices: BeanCreatorModel? = null,
) : SecurityModel(disabled)
