/*
 * Action that adds attributes to a JPA entity from DTOs, starting from the selected PSI element
 * or, failing that, from the event's file. createElements resolves a class, checks that it is an
 * entity, and hands it to AddAttributesFromDtoHandler together with the target directory. The
 * handler does the work, so the action itself returns no elements.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.toLightElement
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember

class AddAttributesFromDtoAction : JpbElementCreationAction(
        MainResourceBundle.message("add.attributes.from.dto"), JpaIcons.Jpa.Dto) {
    companion object {
        const val ID = "com.telsaria.ampjpb.addAttributesFromPojoAction"
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        // The selection is converted with toLightElement before its kind is tested.
        val selectedElement = event.getData(CommonDataKeys.PSI_ELEMENT)?.let { it.toLightElement() }

        // A selected class is used as it is, a selected member gives its containing class, and
        // anything else leaves the class unresolved.
        var selectedClass: PsiClass? = when (selectedElement) {
            is PsiClass -> selectedElement
            is PsiMember -> selectedElement.containingClass
            else -> null
        }
        if (selectedClass == null) {
            // With no usable selection, EntityUtil.getEntityClass picks the class from the event's
            // file.
            val psiFile = ActionUtils.getPsiFile(event)
            if (psiFile != null) {
                selectedClass = EntityUtil.getEntityClass(psiFile)
            }
        }

        // A class that is not an entity is ignored without any message.
        if (selectedClass != null && EntityUtil.isEntity(selectedClass)) {
            AddAttributesFromDtoHandler.getInstance(project).addAttributesToEntity(
                directory, EntityPsi.getInstance(selectedClass))
        }
        // An empty array is returned in every case, since any changes are made by the handler call
        // above rather than returned from here.
        return arrayOf()
    }



}
