/*
 * Offers Spring's HttpMethod as a controller parameter named httpMethod under the request
 * presentation, taking all reading, writing and presence checks from ClassParameterProvider.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

internal class HttpMethodParameterProvider(project: Project) : ClassParameterProvider(
    project,
    RequestParamPresentation(
        "Http Method",
        SpringBundle.message("spring.controller.request.param.help.httpMethod")
    ),
    ClassParamDescriptor.Simple(
        "org.springframework.http.HttpMethod",
        "httpMethod"
    )
)
