/*
 * Named query dialog that differs from NamedQueryDialog only by reporting the Delete method
 * prefix.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.intellij.openapi.project.Project

class DeleteNamedQueryDialog(project: Project,
                             domainEntityFqn: String) :
    NamedQueryDialog(project, domainEntityFqn) {

    override val methodPrefix: RepositoryMethodModel.MethodPrefix
        get() {
            return RepositoryMethodModel.MethodPrefix.Delete
        }
}
