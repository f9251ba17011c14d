/*
 * Wraps an existing PSI class as a ClassModel through a smart pointer, so psiClass re-resolves
 * after edits and is null once the class is gone. The name is fixed at construction, while the
 * package is looked up from the containing directory on every access. Equality and hashing compare
 * only the simple class name, so same-named classes in different packages are equal.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPointerManager
import org.apache.commons.lang3.builder.EqualsBuilder
import java.util.Objects

open class ExistingClassModel(psiClass: PsiClass) : ClassModel {
    private val psiClassSP = SmartPointerManager.createPointer(psiClass)

    override val className = psiClass.name!!
    val psiClass: PsiClass?
        get() = psiClassSP.element

    override val packageName: String
        get() {
            val psiClass = this.psiClass!!
            return JavaDirectoryService.getInstance()
                    .getPackage(psiClass.containingFile.containingDirectory)?.qualifiedName!!

        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExistingClassModel) return false

        return EqualsBuilder()
                .append(className, other.className)
                .build()
    }

    override fun hashCode(): Int = Objects.hash(className)
}
