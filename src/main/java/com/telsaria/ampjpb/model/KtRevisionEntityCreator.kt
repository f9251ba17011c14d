/*
 * Supplies the Kotlin side of revision entity generation: listener method bodies as Kotlin source
 * text, "::class" as the class-literal suffix, and insertion into the Kotlin class body.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.action.creation.entity.RevisionEntityCreator
import com.telsaria.ampjpb.backend.kotlin.getOrCreateClassBody
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.asJava.classes.KtLightClass

class KtRevisionEntityCreator : RevisionEntityCreator() {
    override fun getMethodsText(revisionEntityFqn: String, parentFqn: String): MutableList<String> {
        val result = mutableListOf(
                """override fun newRevision(revisionEntity: Any?) {
    val newRevision = revisionEntity as? $revisionEntityFqn
    TODO("Not yet implemented")
}""")
        // The second method is added only when the parent is exactly this fully qualified name.
        if (parentFqn == "org.hibernate.envers.EntityTrackingRevisionListener") result.add("""override fun entityChanged(
entityClass: Class<*>?,
entityName: String?,
entityId: Any?,
revisionType: org.hibernate.envers.RevisionType?,
revisionEntity: Any?
) {
TODO("Not yet implemented")
}""")
        return result
    }

    override fun getClassAccessElement(): String = "::class"

    override fun addMethodToClass(psiClass: PsiClass, psiElement: PsiElement): PsiElement? {
        // Returns null when the class is not a KtLightClass or no body is obtained; otherwise the
        // element is placed before the closing brace.
        return (psiClass as? KtLightClass)?.getOrCreateClassBody()?.let {
            it.addBefore(psiElement, it.rBrace)
        }
    }
}
