/*
 * Declares a webRequest controller parameter of Spring's WebRequest type, presented as a request
 * parameter with help text from SpringBundle.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class WebRequestParameterProvider(project: Project) : ClassParameterProvider(
        project,
        RequestParamPresentation("Web Request", SpringBundle.message("spring.controller.request.param.help.webRequest")),
        ClassParamDescriptor.Simple("org.springframework.web.context.request.WebRequest", "webRequest")
)
