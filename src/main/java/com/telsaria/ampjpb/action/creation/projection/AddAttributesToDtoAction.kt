/*
 * Defines an action that starts adding attributes to a DTO from the class the user is working on.
 * It first takes the class from the selected PSI element, either the class itself or a member's
 * containing class. If that gives nothing, it falls back to the POJO bean class of the current
 * file. Only a POJO starts the handler's dialog flow. The action always returns an empty array
 * because the handler makes its own edits.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toLightElement
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember

class AddAttributesToDtoAction : JpbElementCreationAction(MainResourceBundle.message("add.attributes.dto"), JpaIcons.Jpa.Dto) {
    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {

        // The selection is turned into its light element before the class checks run.
        val selectedElement = event.getData(CommonDataKeys.PSI_ELEMENT)?.let { it.toLightElement() }
        var selectedClass = when(selectedElement){
            is PsiClass -> selectedElement
            is PsiMember -> selectedElement.containingClass
            else -> null
        }

        // The file fallback applies only when the selection gave no class, such as when nothing is
        // selected.
        if(selectedClass == null){
            ActionUtils.getPsiFile(event)?.also {
                selectedClass = PojoBeanUtils.getPojoBeanClass(it)
            }
        }

        selectedClass?.also {
            // A non-POJO class ends the action silently with nothing done.
            if(PojoBeanUtils.isPojo(it)){
                AddAttributesToDtoHandler.getInstance(project).addAttributesToDto(directory, PojoBeanFactory.getBean(it))
                return emptyArray()
            }
        }

        return emptyArray()
    }

    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        // The action is also visible in Spring Boot projects, even when the base dependency check
        // fails.
        return super.isVisibleByProjectDependency(project, module) || HProjectUtils.isSpringBootProject(project, module)
    }

    companion object {
        const val ID = "com.telsaria.ampjpb.addAttributesToDTOAction"
    }
}
