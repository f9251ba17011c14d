/*
 * Resolves the entity attribute at the problem element and asks the Hibernate custom type service
 * to create a type and set it on that attribute. The new type goes in the directory of the file
 * that holds the problem. Resolution failure makes the fix a no-op.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.InspectorModelResolver
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project

class CreateConverterFix : AmplicodeLocalQuickFix {
    override fun getFamilyName(): String = EntityResourceBundle.message("createJpaConverter.fix")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val modelResolver = InspectorModelResolver.getInstance(descriptor.psiElement) ?: return
        val attr = modelResolver.findAttribute(descriptor.psiElement) ?: return

        HibernateCustomTypeService.getInstance(project)
            .createAndSet(descriptor.psiElement.containingFile.containingDirectory, attr)
    }

    /**
     * Returning false runs the fix outside a write action.
     */
    override fun startInWriteAction(): Boolean = false
}
