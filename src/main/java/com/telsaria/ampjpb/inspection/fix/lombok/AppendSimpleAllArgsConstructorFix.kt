/*
 * Quick fix that inserts an explicit constructor taking every instance field, using AddMethodFix.
 * The constructor prototype is built in the companion while the superclass arguments are
 * evaluated, which happens before this class's own properties are set. Its modifier list is saved
 * in a shared companion pointer, so the fix text can show those modifiers.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.autowiredConstructor
import com.intellij.codeInsight.daemon.impl.quickfix.AddMethodFix
import com.intellij.codeInsight.generation.GenerateConstructorHandler
import com.intellij.lang.jvm.JvmModifier
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierList
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

class AppendSimpleAllArgsConstructorFix(psiClass: PsiClass) :
    AddMethodFix(generateConstructor(psiClass), psiClass) {
    /**
     * Reads the pointer that generateConstructor set during the superclass call. If the pointed-to
     * element is gone, an empty string is used. The class must have a name.
     */
    private val text = EntityResourceBundle.message(
        "addSimpleAllArgsConstructor.fix",
        modifiers?.element?.text ?: "",
        psiClass.name!!
    )

    override fun getFamilyName(): String {
        return EntityResourceBundle.message("addConstructor.family");
    }

    companion object {

        /**
         * Shared by every instance and overwritten on each construction, so it holds the modifiers
         * of the most recently generated constructor.
         */
        var modifiers: SmartPsiElementPointer<PsiModifierList>? = null
        private fun generateConstructor(psiClass: PsiClass): PsiMethod {
            // Base the prototype on a no-arg constructor, falling back to the autowired one
            val defaultConstructor =
                psiClass.constructors.firstOrNull { it.parameterList.isEmpty } ?: psiClass.autowiredConstructor()
            // Only non-static fields become parameters. For example, with fields id, name and
            // static COUNT, the prototype takes id and name.
            val constructor = GenerateConstructorHandler.generateConstructorPrototype(
                psiClass, defaultConstructor, false,
                psiClass.fields.filter { !it.hasModifier(JvmModifier.STATIC) }.toTypedArray()
            )
            modifiers = constructor.modifierList.createSmartPointer()

            return constructor
        }
    }
}
