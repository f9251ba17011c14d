/*
 * Exposes a dotenv file as a read-only property source. Its properties are built by wrapping every
 * DotEnvProperty in the file, while creating, renaming or commenting properties throws
 * UnsupportedOperationException.
 */
package com.telsaria.amplicode.env

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.properties.PropertyCreationPosition
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.properties.impl.FilePropertySource
import com.intellij.psi.PsiComment
import com.intellij.psi.util.PsiTreeUtil

import ru.adelf.idea.dotenv.psi.DotEnvFile
import ru.adelf.idea.dotenv.psi.DotEnvProperty

/**
 * The superclass gets containingFile, which is the file itself, so the getter can cast it back to
 * DotEnvFile.
 */
class EnvFileSource(file: DotEnvFile) : FilePropertySource(file.containingFile) {

    override val file: DotEnvFile
        get() = super.file as DotEnvFile

    override val properties: List<SpringEnvProperty>
        get() = getSpringProperties(file)

    override fun createProperty(
        key: String,
        value: String,
        position: PropertyCreationPosition
    ): SpringProperty {
        throw UnsupportedOperationException("Create env properties is not supported")
    }

    override fun renameProperty(oldKey: String, newKey: String): SpringProperty {
        throw UnsupportedOperationException("Rename env properties is not supported")
    }

    override fun addComment(text: String, property: SpringProperty, needLineBreak: Boolean): PsiComment? {
        throw UnsupportedOperationException("Add comments is not supported")
    }

    companion object {
        private fun getSpringProperties(dotEnvFile: DotEnvFile): List<SpringEnvProperty> {
            return dotEnvFile.containingFile.cachedValue {
                // findChildrenOfType walks all descendants, not only direct children. The list is
                // computed through cachedValue on the containing file rather than rebuilt on every
                // read.
                PsiTreeUtil.findChildrenOfType(dotEnvFile, DotEnvProperty::class.java).map { SpringEnvProperty(it) }
            }
        }
    }


}
