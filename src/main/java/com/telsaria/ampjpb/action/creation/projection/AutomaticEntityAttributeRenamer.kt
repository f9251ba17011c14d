/*
 * When a field is renamed, this renamer also renames a supplied list of related named elements, on
 * top of the platform's getter/setter renaming. The constructor first drops the base renamer's
 * non-Java elements. It then adds each supplied element and works out its new name from its kind.
 * For each supplied field, it also runs nested accessor and constructor-parameter renamers and
 * takes over their physical elements and suggested names.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.util.getType
import com.telsaria.ampjpb.util.isSetter
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PropertyUtilBase
import com.intellij.refactoring.rename.naming.AutomaticGetterSetterRenamer
import com.intellij.refactoring.rename.naming.AutomaticRenamer
import com.intellij.refactoring.rename.naming.ConstructorParameterOnFieldRenameRenamer

class AutomaticEntityAttributeRenamer(element: PsiElement, newName: String, fields: List<PsiNamedElement>) :
    AutomaticGetterSetterRenamer(element, newName) {

    override fun getDialogTitle(): String {
        return MainResourceBundle.message("refactoring.rename.accessors")
    }

    init {
        // non-Java elements collected by the base renamer are left untouched
        renames.keys
            .filter { (it as PsiNamedElement).language != JavaLanguage.INSTANCE }
            .forEach {
                // Removing from both the element list and the rename map keeps such an element
                // from being shown and from being renamed.
                myElements.remove(it)
                doNotRename(it)
            }

        fields.forEach {
            myElements.add(it)

            // If the renamed element has no name, the supplied element stays in myElements but
            // gets no suggested name; only this iteration is skipped.
            val fieldOldName = (element as? PsiNamedElement)?.name ?: return@forEach
            val fieldNewName: String = when (it) {
                is PsiField -> {
                    // Case-sensitive replacement of every occurrence, e.g. old "name", new
                    // "title": "nameShort" becomes "titleShort".
                    it.name.replace(fieldOldName, newName, false)
                }
                is PsiMethod -> {
                    if (it.isSetter())
                        // For new name "title" this gives "setTitle"; the getter branch passes the
                        // method's type so a boolean getter can take the "is" prefix.
                        PropertyUtilBase.suggestSetterName(newName)
                    else
                        PropertyUtilBase.suggestGetterName(newName, it.getType())
                }
                else -> {
                    newName
                }
            }

            // Records the old-to-new name pair that the rename dialog offers for this element.
            suggestAllNames(it.name, fieldNewName)

            if (it is PsiField) {
                // Only physical elements found by these nested renamers are added, so elements
                // with no backing source are neither listed nor given a suggested name.
                listOf<AutomaticRenamer>(
                        AutomaticGetterSetterRenamer(it, fieldNewName),
                        ConstructorParameterOnFieldRenameRenamer(it, fieldNewName)
                )
                        .forEach { dtoFieldRenamer ->
                            dtoFieldRenamer
                                    .elements
                                    .filter { el -> el.isPhysical }
                                    .forEach { el -> myElements.add(el) }

                            dtoFieldRenamer
                                    .renames
                                    .forEach { (dtoElement, newElName) ->
                                        if (dtoElement.isPhysical) {
                                            suggestAllNames(dtoElement.name, newElName)
                                        }
                                    }
                        }

            }
        }
    }

}
