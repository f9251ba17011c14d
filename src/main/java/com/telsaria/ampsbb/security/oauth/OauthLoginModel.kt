/*
 * Holds an OAuth login's settings as mutable properties, with its URLs and endpoints as strings
 * and its pluggable components as optional BeanCreatorModel values.
 */
package com.telsaria.ampsbb.security.oauth

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModel

/**
 * Every parameter has a default, so the model can be built with no arguments and filled in later;
 * disabled is not stored here as a property but is only passed to the SecurityModel constructor.
 */
class OauthLoginModel(
    disabled: Boolean = false,
    var loginPage: String = "",
    var failureUrl: String = "",
    var loginProcessingUrl: String = "",
    var defaultSuccessUrl: String = "",
    var authorizationEndpoint: String = "",
    var redirectionEndpoint: String = "",
    var authenticationDetailsSource: BeanCreatorModel? = null,
    var successHandler: BeanCreatorModel? = null,
    var failureHandler: BeanCreatorModel? = null,
    var clientRegistrationRepository: BeanCreatorModel? = null,
    var authorizedClientRepository: BeanCreatorModel? = null,
    var authorizedClientService: BeanCreatorModel? = null,
    var accessTokenResponseClient: BeanCreatorModel? = null,
    var authorizationRequestResolver: BeanCreatorModel? = null,
    var authorizationRequestRepository: BeanCreatorModel? = null,
    var userService: BeanCreatorModel? = null,
    var oidcUserService: BeanCreatorModel? = null,
    var userAuthoritiesMapper: BeanCreatorModel? = null
): SecurityModel(disabled)
