/*
 * Offers java.security.Principal as a controller parameter named principal, resolved from a fixed
 * class name through a simple descriptor and handled entirely by ClassParameterProvider.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

/**
 * Grouped through AuthenticationPresentation together with the Locale and OAuth2AuthorizedClient
 * providers; with no override here, whether it is offered depends only on the inherited presence
 * check.
 */
internal class PrincipalParameterProvider(project: Project) : ClassParameterProvider(project,
                                                                                                 AuthenticationPresentation(
                                                                                                     "Principal",
                                                                                                     SpringBundle.message(
                                                                                                         "spring.controller.request.param.help.principal")
                                                                                                 ),
                                                                                                 ClassParamDescriptor.Simple(
                                                                                                     "java.security.Principal",
                                                                                                     "principal"))
