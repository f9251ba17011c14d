/*
 * Offers the servlet HttpServletRequest as a controller parameter named httpServletRequest; unlike
 * the fixed-name providers, its type comes from JavaEeClasses through a dynamic descriptor that
 * also receives the project, and its help text reuses the webRequest key.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class HttpServletRequestParameterProvider(
    project: Project
) : DynamicClassParameterProvider(project,
                                  RequestParamPresentation("Http Servlet Request",
                                                           SpringBundle.message("spring.controller.request.param.help.webRequest")),
                                  ClassParamDescriptor.Dynamic(project, JavaEeClasses.Servlet.Http.HttpServletRequest, "httpServletRequest"))
