/*
 * Holds editable exception-handling settings: an access-denied page, optional access-denied
 * handler and entry-point bean models, a handler kind and an optional entry-point HTTP status.
 */
package com.telsaria.ampsbb.security.exception

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityHandlerType
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.service.exceptionhandler.HttpStatus

/**
 * Every parameter has a default, so an empty model starts with a blank page, null beans and
 * statuses, and handlerType STATUS.
 */
class ExceptionHandlingModel(
        disabled: Boolean = false,
        var accessDeniedPage: String = "",
        var accessDeniedHandler: BeanCreatorModel? = null,
        var handlerType: SecurityHandlerType = SecurityHandlerType.STATUS,
        var authenticationEntryPoint: BeanCreatorModel? = null,
        var authenticationEntryPointStatus: HttpStatus? = null
) : SecurityModel(disabled)
