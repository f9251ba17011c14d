/*
 * Presents the Envers RevisionListener interface as a class model, deriving its simple name and
 * package from the fully qualified name on each read.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.model.ClassModel
import com.intellij.psi.util.ClassUtil

class DefaultRevisionListenerModel internal constructor() : ClassModel {
    val revisionListener = "org.hibernate.envers.RevisionListener"

    override val className
        get() = ClassUtil.extractClassName(revisionListener)

    override val packageName
        get() = ClassUtil.extractPackageName(revisionListener)
}
