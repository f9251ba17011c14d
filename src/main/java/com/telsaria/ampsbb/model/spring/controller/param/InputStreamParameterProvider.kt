/*
 * Offers java.io.InputStream as a request-category controller parameter named inputStream, with
 * all reading, writing and presence behaviour inherited unchanged from ClassParameterProvider.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

internal class InputStreamParameterProvider(project: Project) :
    ClassParameterProvider(
        project,
        RequestParamPresentation(
            "Input Stream",
            SpringBundle.message("spring.controller.request.param.help.inputStream")
        ),
        ClassParamDescriptor.Simple(
            "java.io.InputStream",
            "inputStream"
        )
    )
