/*
 * Read-only view of a JPA class for inspector rows. Implementers supply the package and class
 * names and may override psiClass, which by default reports no source class.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item

import com.intellij.psi.PsiClass
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel

/**
 * What the inspector shows of a JPA class (an entity, an embeddable, a repository): its package and
 * name, and the class it was read from.
 */
interface JpaClassInspectorModel : InspectorModel {
    val packageName: String
    val className: String

    /** The class in the sources; null for a class that is not written yet. */
    val psiClass: PsiClass?
        get() = null
}
