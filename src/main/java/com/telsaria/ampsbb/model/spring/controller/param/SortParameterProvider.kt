/*
 * Declares a sort controller parameter of the Spring Data Sort type, presented as a data parameter
 * with bundled help text.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class SortParameterProvider(project: Project) : ClassParameterProvider(
        project,
        DataParamPresentation("Sort", SpringBundle.message("spring.controller.request.param.help.sort")),
        ClassParamDescriptor.Simple("org.springframework.data.domain.Sort", "sort")
)
