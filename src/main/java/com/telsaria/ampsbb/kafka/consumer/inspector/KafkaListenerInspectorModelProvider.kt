/*
 * Decides from the caret position whether the inspector gets a Kafka listener model: it finds the
 * method around the caret and wraps it only if the method carries @KafkaListener.
 */
package com.telsaria.ampsbb.kafka.consumer.inspector

import com.telsaria.ampjpb.util.getElementAtOffset
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil

class KafkaListenerInspectorModelProvider: SpringInspectorModelProvider {
    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        // The method at the caret, its direct parent or the nearest enclosing method
        val element = psiFile.getElementAtOffset(editor)
            ?.let { elementAtOffset ->
                elementAtOffset as? PsiMethod
                    ?: elementAtOffset.parent as? PsiMethod
                    ?: PsiTreeUtil.getParentOfType(elementAtOffset, PsiMethod::class.java, true)
            }
        // For example, with the caret on a method's name, the identifier's parent is the method;
        // inside its body, the tree walk finds it. Only a method with the fully qualified
        // KafkaListener annotation gets a model; otherwise the result is null.
        return if (element != null && element.hasAnnotation("org.springframework.kafka.annotation.KafkaListener")) {
            KafkaListenerInspectorModel(element)
        } else {
            null
        }
    }
}
