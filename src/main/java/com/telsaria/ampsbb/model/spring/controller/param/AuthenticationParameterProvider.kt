/*
 * Offers a Spring Security Authentication parameter named authentication in the authentication
 * category. Detection and insertion come from the base class, and the help text is a fixed string
 * rather than a bundle message.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.intellij.openapi.project.Project

class AuthenticationParameterProvider(project: Project) : ClassParameterProvider(
    project,
    AuthenticationPresentation(
        "Authentication",
        "Represents the token for an authentication request or for an authenticated principal",
    ),
    ClassParamDescriptor.Simple(
        classFqn = "org.springframework.security.core.Authentication",
        variableName = "authentication",
    ),
)
