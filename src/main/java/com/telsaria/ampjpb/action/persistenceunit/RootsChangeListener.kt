/*
 * Forwards every module root change to the startup activity's default-unit initialization, along
 * with the disposable whose disposal ends this listener's subscription.
 */
package com.telsaria.ampjpb.action.persistenceunit

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootEvent
import com.intellij.openapi.roots.ModuleRootListener

class RootsChangeListener(
    private val activity: PersistenceUnitStartupActivity,
    private val project: Project,
    private val disposable: Disposable
) : ModuleRootListener {

    override fun rootsChanged(event: ModuleRootEvent) {
        activity.initDefaultPersistenceUnit(project, disposable)
    }
}
