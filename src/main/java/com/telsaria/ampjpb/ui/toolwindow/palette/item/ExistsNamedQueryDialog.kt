/*
 * A named query dialog that differs from NamedQueryDialog only by marking the built repository
 * method with the Exists prefix.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.intellij.openapi.project.Project

class ExistsNamedQueryDialog(project: Project, domainEntityFqn: String) : NamedQueryDialog(project, domainEntityFqn) {

    override val methodPrefix: RepositoryMethodModel.MethodPrefix
        get() = RepositoryMethodModel.MethodPrefix.Exists
}
