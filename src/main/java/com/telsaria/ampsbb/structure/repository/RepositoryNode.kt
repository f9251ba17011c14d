/*
 * Wraps a PsiClass as a navigator tree node with no behaviour of its own, passing project, class
 * and settings straight to PsiClassSection.
 */
package com.telsaria.ampsbb.structure.repository

import com.telsaria.ampsbb.structure.PsiClassSection
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class RepositoryNode(
        project: Project,
        controllerClass: PsiClass,
        settings: ViewSettings)
    : PsiClassSection(project, controllerClass, settings) {
}
