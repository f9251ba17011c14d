// Stand-in for the Kotlin plug-in's PsiClassLookupObject: the object behind a completion item that offers a Java class.
package org.jetbrains.kotlin.idea.completion

import com.intellij.psi.PsiClass

class PsiClassLookupObject(val psiClass: PsiClass) {
    override fun equals(other: Any?): Boolean = other is PsiClassLookupObject && other.psiClass == psiClass
    override fun hashCode(): Int = psiClass.hashCode()
}
