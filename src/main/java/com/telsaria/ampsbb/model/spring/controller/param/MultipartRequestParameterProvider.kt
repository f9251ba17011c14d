/*
 * Offers Spring's MultipartRequest as a request-category controller parameter named
 * multipartRequest, with inherited class-parameter behaviour.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

/**
 * Its help text uses the same webRequest message key as the servlet request provider, so both show
 * identical descriptions.
 */
internal class MultipartRequestParameterProvider(project: Project) :
    ClassParameterProvider(project,
                           RequestParamPresentation(
                               "Multipart Request",
                               SpringBundle.message("spring.controller.request.param.help.webRequest")
                           ),
                           ClassParamDescriptor.Simple(
                               "org.springframework.web.multipart.MultipartRequest",
                               "multipartRequest"
                           ))
