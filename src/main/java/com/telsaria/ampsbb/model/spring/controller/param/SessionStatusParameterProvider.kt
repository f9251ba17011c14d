/*
 * Declares a sessionStatus controller parameter of Spring's SessionStatus type, presented as a
 * session parameter with help text from SpringBundle.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class SessionStatusParameterProvider(project: Project) : ClassParameterProvider(
        project,
        SessionParamPresentation("Session Status", SpringBundle.message("spring.controller.request.param.help.sessionStatus")),
        ClassParamDescriptor.Simple("org.springframework.web.bind.support.SessionStatus", "sessionStatus")
)
