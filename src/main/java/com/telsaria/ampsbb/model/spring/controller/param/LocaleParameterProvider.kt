/*
 * Offers java.util.Locale as a controller parameter named locale, inheriting all reading, writing
 * and presence checks from ClassParameterProvider without any override.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

/**
 * Uses AuthenticationPresentation rather than RequestParamPresentation, so it is grouped with the
 * Principal and OAuth2AuthorizedClient providers, which use the same presentation type, and not
 * with the request parameters.
 */
internal class LocaleParameterProvider(project: Project) : ClassParameterProvider(project,
                                                                                 AuthenticationPresentation(
                                                                                     "Locale",
                                                                                     SpringBundle.message(
                                                                                         "spring.controller.request.param.help.locale")
                                                                                 ),
                                                                                 ClassParamDescriptor.Simple(
                                                                                     "java.util.Locale",
                                                                                     "locale"))
