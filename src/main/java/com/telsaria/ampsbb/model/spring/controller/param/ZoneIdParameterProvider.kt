/*
 * Declares a zoneId controller parameter of type java.time.ZoneId with bundled help text,
 * presented through AuthenticationPresentation.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class ZoneIdParameterProvider(project: Project) : ClassParameterProvider(
        project,
        AuthenticationPresentation("Time Zone Id", SpringBundle.message("spring.controller.request.param.help.zoneId")),
        ClassParamDescriptor.Simple("java.time.ZoneId", "zoneId")
)
