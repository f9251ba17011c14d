/*
 * Offers java.io.OutputStream as a controller parameter named outputStream, grouped under the
 * response presentation instead of the request one.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class OutputStreamParameterProvider(project: Project) :
    ClassParameterProvider(
        project,
        ResponseParamPresentation(
            "Output Stream",
            SpringBundle.message("spring.controller.request.param.help.outputStream")),
        ClassParamDescriptor.Simple(
            "java.io.OutputStream",
            "outputStream"))
