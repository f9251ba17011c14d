/*
 * On project startup, subscribes to application-wide endpoint view setting changes and turns each
 * one into a structure update for this project, so the tree is rebuilt with the new grouping.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampintellij.ParentDisposable
import com.telsaria.ampsbb.structure.TreeStructureListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class EndpointsSectionsStartupActivity : ProjectActivity {

  override suspend fun execute(project: Project) {
    // The connection is tied to the project's parent disposable, so the subscription is dropped
    // along with the project.
    ApplicationManager.getApplication().messageBus
      .connect(ParentDisposable.getInstance(project))
      .subscribe(EndpointsViewSettings.Listener.TOPIC, object : EndpointsViewSettings.Listener {
        override fun onSettingsChanged() {
          project.messageBus.syncPublisher(TreeStructureListener.TOPIC).updateStructure()
        }
      })
  }
}
