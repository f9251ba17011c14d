/*
 * Declares a writer controller parameter of type java.io.Writer, presented as a response parameter
 * with bundled help text.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class WriterParameterProvider(project: Project) : ClassParameterProvider(
        project,
        ResponseParamPresentation("Writer", SpringBundle.message("spring.controller.request.param.help.writer")),
        ClassParamDescriptor.Simple("java.io.Writer", "writer")
)
