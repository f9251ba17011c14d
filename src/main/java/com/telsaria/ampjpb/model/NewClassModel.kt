/*
 * Describes a class to be created by its name, package, target root directory and optional parent
 * FQN. Equality and hashing use all four fields.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.PsiDirectory
import org.apache.commons.lang3.builder.EqualsBuilder
import java.util.Objects

class NewClassModel(override val className: String,
                    val rootDirectory: PsiDirectory,
                    override val packageName: String,
                    val parentFqn: String? = null) : ClassModel {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Returning early for other types lets Kotlin smart-cast other, so inside the with block
        // this refers to the other instance.
        if ((other is NewClassModel).not()) {
            return false
        }
        return with(other) {
            EqualsBuilder().let {
                it.append(this@NewClassModel.className, this.className)
                it.append(this@NewClassModel.rootDirectory, this.rootDirectory)
                it.append(this@NewClassModel.packageName, this.packageName)
                it.append(this@NewClassModel.parentFqn, this.parentFqn)
                it.build()
            }
        }
    }

    /**
     * Hashes the same four fields that equals compares, so equal models get equal hashes.
     */
    override fun hashCode() = Objects.hash(className, rootDirectory, packageName, parentFqn)
}
