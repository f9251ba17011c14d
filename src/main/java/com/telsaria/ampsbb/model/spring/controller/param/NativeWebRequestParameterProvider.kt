/*
 * Offers Spring's NativeWebRequest as a request-category controller parameter named
 * nativeWebRequest, relying entirely on inherited class-parameter reading, writing and presence
 * checks.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

internal class NativeWebRequestParameterProvider(project: Project) :
    ClassParameterProvider(
        project,
        RequestParamPresentation(
            "Native Web Request",
            SpringBundle.message("spring.controller.request.param.help.nativeWebRequest")
        ),
        ClassParamDescriptor.Simple(
            "org.springframework.web.context.request.NativeWebRequest",
            "nativeWebRequest"))
