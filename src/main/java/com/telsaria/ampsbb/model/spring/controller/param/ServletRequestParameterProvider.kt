/*
 * Declares the servletRequest controller parameter, typed by JavaEeClasses.Servlet.ServletRequest
 * through a Dynamic descriptor given the project, and presented as a request parameter with
 * bundled help text.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class ServletRequestParameterProvider(project: Project) : DynamicClassParameterProvider(
        project,
        RequestParamPresentation("Servlet Request", SpringBundle.message("spring.controller.request.param.help.servletRequest")),
        ClassParamDescriptor.Dynamic(project, JavaEeClasses.Servlet.ServletRequest, "servletRequest")
)
