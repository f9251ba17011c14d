/*
 * Extension helpers for action events and modules, used when deciding where Spring-related actions
 * appear and where files go.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiDirectory

fun AnActionEvent.isInSpringStructurePopup(): Boolean {
    return this.place == SpringBuddyActionPlaces.SPRING_STRUCTURE_POPUP
}

fun AnActionEvent.selectedStructureNode(): NodeDescriptor<*>? {
    return getData(StructureKeys.STRUCTURE_NODE) as NodeDescriptor<*>?
}

fun Module.guessAppDir(): PsiDirectory? {
    // Uses the directory of the first Spring Boot application found in the module scope; null when
    // none is found or it has no containing file or directory.
    return BeanSearch.getInstance(project).querySpringBootApplications(moduleScope).firstOrNull()?.containingFile?.containingDirectory
}
