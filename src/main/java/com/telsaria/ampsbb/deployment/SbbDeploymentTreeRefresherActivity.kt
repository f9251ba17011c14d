/*
 * On project startup, creates the deployment tree refresher so it subscribes to the bus, and ties
 * its lifetime to the project's parent disposable so the subscription ends with it.
 */
package com.telsaria.ampsbb.deployment

import com.telsaria.ampintellij.ParentDisposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Disposer

class SbbDeploymentTreeRefresherActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        val refresher = SbbDeploymentTreeRefresher(project)
        Disposer.register(ParentDisposable.getInstance(project), refresher)
    }
}
