/*
 * Declares a uriComponentsBuilder controller parameter of Spring's UriComponentsBuilder type,
 * grouped under the other-parameters presentation with help text from SpringBundle.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class UriComponentsBuilderParameterProvider(project: Project) : ClassParameterProvider(
        project,
        OtherParameterPresentation("URI Components Builder", SpringBundle.message("spring.controller.request.param.help.uriComponentsBuilder")),
        ClassParamDescriptor.Simple("org.springframework.web.util.UriComponentsBuilder", "uriComponentsBuilder")
)
