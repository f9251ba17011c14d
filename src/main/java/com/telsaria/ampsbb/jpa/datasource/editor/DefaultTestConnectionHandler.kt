/*
 * Tests a connection in three steps: it builds DbProperties from the editor's view model through
 * the template, wraps them in a TestConnectionTask and runs that task through the ProgressManager.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project

class DefaultTestConnectionHandler(
        private val project: Project
) : TestConnectionHandler {

    override fun testConnection(dbTemplate: DbTemplate, viewModel: DbPropertiesEditor.ViewModel) {
        val dbProps = dbTemplate.createDbProps(viewModel)
        val testConnectionTask = com.telsaria.ampjpb.action.creation.ds.DbPropertiesEditor.TestConnectionTask(project, dbProps, true)
        ProgressManager.getInstance().run(testConnectionTask)
    }
}
