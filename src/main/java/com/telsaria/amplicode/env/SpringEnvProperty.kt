/*
 * Adapts a .env file entry to the SpringProperty interface by holding a smart pointer instead of
 * the DotEnvProperty itself, so each access re-resolves the element after PSI changes. Every read
 * member goes through psiElement, which resolves inside a read action; once the element is gone,
 * reads give null or empty strings.
 */
package com.telsaria.amplicode.env

import com.telsaria.ampintellij.properties.SpringProperty
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTreeUtil
import ru.adelf.idea.dotenv.psi.DotEnvFile
import ru.adelf.idea.dotenv.psi.DotEnvProperty

class SpringEnvProperty(property: DotEnvProperty) : SpringProperty {
    private val pointer = SmartPointerManager.createPointer(property)

    override val isValid: Boolean
        get() = psiElement != null

    override val psiElement: PsiElement?
        get() = runReadAction {
            pointer.element
        }

    val property: DotEnvProperty?
        get() = psiElement as? DotEnvProperty

    override val key: String
        get() = property?.keyText ?: ""

    override var value: String
        get() = property?.valueText ?: ""
        set(value) {
            // Values are read-only here, and any assignment throws.
            throw UnsupportedOperationException("Value set is not supported for env properties")
        }

    override fun delete() {
        psiElement?.delete()
    }

    override val source: EnvFileSource?
        get() {
        // Walks strictly upward to the enclosing DotEnvFile, and gives null when the property is
        // gone or has no such parent.
        val source = property?.let {
            PsiTreeUtil.getParentOfType(it, DotEnvFile::class.java, true)
        } ?: return null

        return EnvFileSource(source)
        }
}
