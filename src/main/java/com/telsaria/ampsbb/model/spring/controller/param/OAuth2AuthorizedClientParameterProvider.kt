/*
 * Offers Spring Security's OAuth2AuthorizedClient as a controller parameter named
 * oAuth2AuthorizedClient, using the fixed class name through a simple descriptor and inheriting
 * all reading, writing and presence checks from ClassParameterProvider.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

/**
 * Shares AuthenticationPresentation with the Principal and Locale providers, so these three are
 * grouped together; no presence override exists, so availability rests solely on the inherited
 * check.
 */
internal class OAuth2AuthorizedClientParameterProvider(project: Project) : ClassParameterProvider(project,
                                                                                                 AuthenticationPresentation(
                                                                                                     "OAuth2 Authorized Client",
                                                                                                     SpringBundle.message(
                                                                                                         "spring.controller.request.param.help.oAuth2AuthorizedClient")
                                                                                                 ),
                                                                                                 ClassParamDescriptor.Simple(
                                                                                                     "org.springframework.security.oauth2.client.OAuth2AuthorizedClient",
                                                                                                     "oAuth2AuthorizedClient"))
