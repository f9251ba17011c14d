/*
 * Abstract Spring inspector model exposing an optional PSI modifier-list owner.
 */
package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.intellij.psi.PsiModifierListOwner

abstract class SpringAnnotationHolderInspectorModel: SpringInspectorModel {
    /**
     * Subclasses may return null.
     */
    abstract val annotationHolder: PsiModifierListOwner?
}
