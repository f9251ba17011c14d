/*
 * Offers the servlet PushBuilder as a controller parameter named pushBuilder under Other
 * Parameters, with its type taken from JavaEeClasses through a project-bound dynamic descriptor.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class PushBuilderParameterProvider(project: Project) :
    DynamicClassParameterProvider(
        project,
        OtherParameterPresentation(
            "Push Builder",
            SpringBundle.message("spring.controller.request.param.help.pushBuilder")),
        ClassParamDescriptor.Dynamic(project, JavaEeClasses.Servlet.Http.PushBuilder, "pushBuilder"))
