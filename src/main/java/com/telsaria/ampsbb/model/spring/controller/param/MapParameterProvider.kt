/*
 * Offers java.util.Map as a controller parameter named map; being an Mvc provider, it is hidden on
 * classes annotated RestController or ResponseBody.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class MapParameterProvider(project: Project) : MvcClassParameterProvider(
    project,
    MvcParameterPresentation(
        "Map",
        SpringBundle.message("spring.controller.request.param.help.map")
    ),
    ClassParamDescriptor.Simple(
        "java.util.Map",
        "map"
    )
)
