/*
 * Declares the servletResponse controller parameter, typed by
 * JavaEeClasses.Servlet.ServletResponse through a Dynamic descriptor given the project, and
 * presented as a response parameter with bundled help text.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class ServletResponseParameterProvider(project: Project) : DynamicClassParameterProvider(
        project,
        ResponseParamPresentation("Servlet Response", SpringBundle.message("spring.controller.request.param.help.servletResponse")),
        ClassParamDescriptor.Dynamic(project, JavaEeClasses.Servlet.ServletResponse, "servletResponse")
)
