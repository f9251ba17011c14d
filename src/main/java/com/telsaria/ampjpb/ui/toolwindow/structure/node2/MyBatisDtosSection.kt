package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.intellij.openapi.project.Project

/**
 * [DtosSection] implementation to represent the DTOs of a MyBatis entity.
 */
class MyBatisDtosSection(project: Project, entityFqn: String) :
        DtosSection(project, entityFqn, MainResourceBundle.message("tree.dto"))
