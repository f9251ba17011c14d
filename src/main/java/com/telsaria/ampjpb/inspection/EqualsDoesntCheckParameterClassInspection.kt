/*
 * Reuses the platform's equals-parameter-class check under its own short name, running only on
 * physical files.
 */
package com.telsaria.ampjpb.inspection

import com.intellij.psi.PsiFile
import com.siyeh.ig.BaseInspectionVisitor
import com.siyeh.ig.bugs.EqualsWhichDoesntCheckParameterClassInspection

open class EqualsDoesntCheckParameterClassInspection : EqualsWhichDoesntCheckParameterClassInspection() {

    override fun buildVisitor(): BaseInspectionVisitor {
        return EqualsWhichDoesntCheckParameterClassVisitor()
    }

    override fun getShortName(): String {
        // Differs from the tool id silenced by EntityInspectionSuppressor, so this copy is not
        // suppressed there.
        return "com.telsaria.ampjpb.EqualsDoesntCheckParameterClassInspection"
    }

    override fun getStaticDescription(): String {
        return "Reports <code>equals()</code> method that do not check the class of the parameter before casting it"
    }

    override fun isAvailableForFile(file: PsiFile): Boolean {
        // Non-physical files, such as in-memory copies, are skipped.
        return file.isPhysical
    }
}
