/*
 * Limits the classes shown by the path editor to those in the persistence unit chosen in the row
 * being edited. A declaration is visible only if it is a PsiClass and isSuitableEntityPack accepts
 * its qualified name for at least one of the unit's packages. No unit, no packages or a non-class
 * all give NOT_VISIBLE.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.JavaCodeFragment.VisibilityChecker.Visibility
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class PersistenceUnitVisibilityChecker(val table: PersistenceUnitToPathTable) : JavaCodeFragment.VisibilityChecker {
    override fun isDeclarationVisible(declaration: PsiElement?, place: PsiElement?): Visibility {
        val valueAt = table.getValueAt(table.editingRow, 0)
        val persistenceUnit = valueAt as? PersistenceUnit
        val psiClass = declaration as? PsiClass
        val qualifiedName = psiClass?.qualifiedName

        if (declaration is PsiClass) {
            if (persistenceUnit?.packages?.any { PersistenceUnitLoader.isSuitableEntityPack(qualifiedName, it) } == true) {
                return Visibility.VISIBLE
            }
        }

        return Visibility.NOT_VISIBLE
    }
}
