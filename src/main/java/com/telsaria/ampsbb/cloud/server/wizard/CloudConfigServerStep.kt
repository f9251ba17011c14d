/*
 * Base type for the wizard's pages, giving each a caption, a help id and the project taken from
 * the context's module.
 */
package com.telsaria.ampsbb.cloud.server.wizard

import com.telsaria.ampsbb.cloud.SpringCloudHelpConstants
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.intellij.ide.wizard.StepAdapter
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo

abstract class CloudConfigServerStep(
    val context: CloudConfigContext,
): StepAdapter(), Disposable {

    abstract val caption: String

    protected val project: Project = context.module.project

    open fun getHelpID(): String = SpringCloudHelpConstants.Server.cloudConfigServer

    override fun dispose() {
    }

    /**
     * The wizard calls this before leaving a page, and an empty list lets it move on.
     */
    open fun validateAll(): List<ValidationInfo> = emptyList()
}
