/*
 * Chooses the context inspector model for the class focused in the editor, first by its
 * annotations and then by asking the test context manager.
 */
package com.telsaria.ampsbb.test.inspector.context

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class TestContextInspectorProvider(private val project: Project) : SpringInspectorModelProvider {

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        val psiClass = EditorUtils.getFocusedPsiClass(psiFile, editor) ?: return null

        // Checks run from top to bottom, so a class that carries both SpringBootTest and
        // DataJpaTest gets the SpringBootTest model.
        when {
            psiClass.hasAnnotation("org.springframework.boot.test.context.SpringBootTest") -> {
                return SpringTestContextInspectorModel(psiClass)
            }
            // Both qualified names of WebMvcTest are accepted, so either annotation package gives
            // the same model.
            psiClass.hasAnnotation("org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest")
                || psiClass.hasAnnotation("org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest") -> {
                return WebMvcTestContextInspectorModel(psiClass)
            }
            psiClass.hasAnnotation("org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest") -> {
                return DataJpaTestContextInspectorModel(psiClass)
            }
            // Any other class the manager treats as a test falls back to the base model; classes
            // that match nothing give null.
            SpringTestContextManager.getInstance(psiClass.project).isTestClass(psiClass) -> {
                return BaseTestContextInspectorModel(psiClass)
            }
        }

        return null
    }
}
