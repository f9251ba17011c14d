/*
 * Offers java.io.Reader as a request-category controller parameter named reader, with all
 * behaviour inherited from ClassParameterProvider.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class ReaderParameterProvider(project: Project) :
    ClassParameterProvider(
        project,
        RequestParamPresentation(
            "Reader",
            SpringBundle.message("spring.controller.request.param.help.reader")
        ),
        ClassParamDescriptor.Simple(
            "java.io.Reader",
            "reader"
        )
    )
