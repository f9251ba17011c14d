/*
 * A project-level service whose empty dispose makes it a lifetime anchor: disposables registered
 * under it are disposed along with it.
 */
package com.telsaria.ampintellij

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class ParentDisposable : Disposable {
    override fun dispose() {
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ParentDisposable {
            return project.getService(ParentDisposable::class.java)
        }
    }
}
