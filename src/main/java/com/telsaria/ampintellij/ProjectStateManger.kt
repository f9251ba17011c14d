/*
 * Tracks whether a project is still usable. init subscribes a listener to project-manager events,
 * which raises a closing flag once this project begins closing, and isProjectOpen combines that
 * flag with the platform's open state. init must run first, or the flag never changes. The
 * subscription lasts until this object is disposed.
 */
package com.telsaria.ampintellij

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener

class ProjectStateManger(val myProject: Project) : Disposable {
    @Volatile
    var isSelectFileInTree = false

    @Volatile
    private var isProjectClosing = false

    fun init() {
        myProject.messageBus.connect(this).subscribe(ProjectManager.TOPIC, CloseListener())
    }

    fun isProjectOpen(): Boolean {
        return myProject.isOpen && !isProjectClosing
    }

    override fun dispose() {
    }


    inner class CloseListener : ProjectManagerListener {
        override fun projectClosingBeforeSave(project: Project) {
            // Events for any project can arrive here, so only this project's are acted on.
            if (myProject == project) {
                isProjectClosing = true
            }
        }

        override fun projectClosing(project: Project) {
            if (myProject == project) {
                isProjectClosing = true
            }
        }
    }

    companion object {
        fun getInstance(project: Project): ProjectStateManger {
            return project.service<ProjectStateManger>()
        }
    }
}
