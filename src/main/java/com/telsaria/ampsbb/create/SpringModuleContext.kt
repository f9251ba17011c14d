/*
 * Extends WizardContext with the wizard's chosen module builder, project name, root package,
 * location and optional Spring version.
 */
package com.telsaria.ampsbb.create

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

class SpringModuleContext(
    project: Project?,
    parentDisposable: Disposable?
) : WizardContext(project, parentDisposable) {
    /**
     * Reading any lateinit field before it is assigned throws.
     */
    lateinit var moduleBuilder: ModuleBuilder

    lateinit var name: String
    lateinit var rootPackage: String

    lateinit var projectLocation: String

    var springVersion: String? = null
}
