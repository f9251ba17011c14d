package com.telsaria.ampsbb.test.intention

import com.telsaria.ampjpb.intention.ActionIntentionWrapper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class CreateMockMvcIntention : ActionIntentionWrapper(CreateMockMvcAction(), 5) {

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        // Both the editor and the file are needed to resolve the class under the caret.
        if (editor == null) return false
        if (file == null) return false
        if (!SpringBuddyRegistryKeys.isEnabledUnitTestGeneration) return false
        val selectedClass = file.getSelectedClass(editor) ?: return false

        // Offered only for controllers in Spring Boot projects; test classes are left to the
        // action.
        if (!HProjectUtils.isSpringBootProject(project)) return false
        if (!selectedClass.isController) return false

        // A class with no module cannot be checked for test libraries, so the intention is hidden.
        val module = selectedClass.module() ?: return false

        return hasTestDependency(module)
    }

    override fun getPriority(): PriorityAction.Priority = PriorityAction.Priority.NORMAL
    override fun getText(): String = TestGenerationBundle.message("spring.test.context.model.generation.web.intention.caption")
}
