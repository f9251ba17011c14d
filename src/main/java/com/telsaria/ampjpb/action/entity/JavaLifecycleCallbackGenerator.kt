/*
 * Adds a JPA lifecycle callback method to a Java entity class as one named, undoable write
 * command. The method is built from text: a fully qualified callback annotation over an empty
 * public void method, named from the annotation. It is appended to the class when there is no
 * editor, or inserted at the caret otherwise. Then the annotation reference is shortened and the
 * editor navigates to the new method.
 */
package com.telsaria.ampjpb.action.entity

import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.generation.GenerateMembersUtil
import com.intellij.codeInsight.generation.PsiGenerationInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.codeStyle.JavaCodeStyleManager

class JavaLifecycleCallbackGenerator(private val project: Project) : LifecycleCallbackGenerator {
    override fun generate(editor: Editor?, entityClass: PsiClass, callbackName: String) {
        WriteCommandAction.writeCommandAction(project).withName("Add lifecycle callback '$callbackName'").run<Throwable> {
            // The annotation is written fully qualified so it resolves without an existing import;
            // shortenClassReferences below reduces it to a short name plus an import.
            val methodSource = "@${LifecycleCallbackGenerator.getAnnPackage(project, entityClass.module(), callbackName)}.$callbackName" +
                    "\npublic void ${LifecycleCallbackGenerator.generateMethodNameByAnnotation(callbackName)}() {\n\n}"

            // The method is parsed in the class's context so references resolve as they would
            // inside that file.
            val method = PsiElementFactory.getInstance(project).createMethodFromText(methodSource, entityClass.context)

            // Both branches return the inserted copy, not the detached parsed method, so later
            // steps act on the element that is actually in the class.
            val addMethod = if (editor == null) {
                entityClass.add(method)
            } else {
                addMethodToOffsetPosition(editor, entityClass, method)
            } as PsiMethod

            JavaCodeStyleManager.getInstance(project).shortenClassReferences(addMethod)
            addMethod.navigate(true)
        }
    }

    private fun addMethodToOffsetPosition(editor: Editor, entityClass: PsiClass, method: PsiMethod): PsiMethod {
        // The offset comes from the caret, using the Caret insert position.
        val offset = EntityUtil.getCaretOffset(entityClass, editor, EntityAttributeEditDialog.InsertPosition.Caret)

        val psiGenerationInfo = PsiGenerationInfo((method as PsiMember))

        // One member goes in, so the returned list holds one entry; its psiMember is the inserted
        // method.
        return GenerateMembersUtil.insertMembersAtOffset(
                entityClass,
                offset,
                mutableListOf(
                        psiGenerationInfo
                )
        )[0].psiMember as PsiMethod
    }
}
