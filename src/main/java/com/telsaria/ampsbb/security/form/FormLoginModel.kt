/*
 * Holds editable form-login settings: login, processing, success and failure URLs, request
 * parameter names, and optional bean models for the details source and the success and failure
 * handlers.
 */
package com.telsaria.ampsbb.security.form

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityHandlerType
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.service.exceptionhandler.HttpStatus

/**
 * Strings default to empty and beans and statuses to null; handlerType defaults to STATUS, and the
 * success and failure handlers each have a paired optional status.
 */
class FormLoginModel(
        disabled: Boolean = false,
        var loginUrl: String = "",
        var usernameParameter: String = "",
        var passwordParameter: String = "",
        var failureUrl: String = "",
        var defaultSuccessUrl: String = "",
        var loginProcessingUrl: String = "",
        var failureForwardUrl: String = "",
        var successForwardUrl: String = "",
        var authenticationDetailsSource: BeanCreatorModel? = null,
        var handlerType: SecurityHandlerType = SecurityHandlerType.STATUS,
        var successHandler: BeanCreatorModel? = null,
        var successHandlerStatus: HttpStatus? = null,
        var failureHandler: BeanCreatorModel? = null,
        var failureHandlerStatus: HttpStatus? = null
) : SecurityModel(disabled)
