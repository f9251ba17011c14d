/*
 * Holds the editable settings of a logout configuration as mutable properties with defaults, and
 * passes only the disabled flag on to SecurityModel.
 */
package com.telsaria.ampsbb.security.logout

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityHandlerType
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.service.exceptionhandler.HttpStatus

/**
 * Defaults describe an unconfigured logout: both flags false, empty URLs and cookie list, the
 * STATUS handler type, and no matcher, handler or status. disabled is a plain constructor
 * parameter, not a property of this class.
 */
class LogoutModel(
        disabled: Boolean = false,
        var clearAuthentication: Boolean = false,
        var invalidateHttpSession: Boolean = false,
        var logoutUrl: String = "",
        var logoutSuccessUrl: String = "",
        var deleteCookies: List<String> = emptyList(),
        var handlerType: SecurityHandlerType = SecurityHandlerType.STATUS,
        var logoutRequestMatcher: BeanCreatorModel? = null,
        var logoutSuccessHandler: BeanCreatorModel? = null,
        var logoutSuccessHandlerStatus: HttpStatus? = null,
        var logoutHandlers: List<BeanCreatorModel> = emptyList()
) : SecurityModel(disabled)
