/*
 * Offers the servlet HttpSession as a controller parameter named httpSession, listed under the
 * session presentation rather than the request one, with its type taken from JavaEeClasses through
 * a project-bound dynamic descriptor.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class HttpSessionParameterProvider(
    project: Project
) : DynamicClassParameterProvider(project,
                                  SessionParamPresentation("Http Session",
                                                           SpringBundle.message("spring.controller.request.param.help.httpSession")),
                                  ClassParamDescriptor.Dynamic(project, JavaEeClasses.Servlet.Http.HttpSession, "httpSession"))
