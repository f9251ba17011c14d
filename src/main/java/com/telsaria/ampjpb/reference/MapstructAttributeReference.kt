/*
 * Links one segment of a MapStruct mapping string to a member of a class. The method with the
 * stored name is tried first, and a field or record component named after the derived property is
 * the fallback. The class is held through a smart pointer and looked up again on every call.
 */
package com.telsaria.ampjpb.reference

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import java.beans.Introspector

class MapstructAttributeReference(
        originalElement: PsiElement,
        private val methodName: String,
        referencedClass: PsiClass?,
        private val start: Int,
        private val end: Int
): PsiReferenceBase<PsiElement>(originalElement, true), PsiReference {

    /**
     * The smart pointer keeps the class valid across PSI reparses. Once the class is gone its
     * element is null, so resolve returns null and getVariants returns an empty array.
     */
    val referencedClassPointer: SmartPsiElementPointer<PsiClass>? = referencedClass?.createSmartPointer()

    override fun resolve(): PsiElement? =
        referencedClassPointer?.element?.let {
            // The name must match exactly, and inherited methods count. For example, getName with
            // no such method falls back to a field called name.
            val method = it.allMethods.firstOrNull{ psiMethod -> psiMethod.name == methodName}
            if (method != null)
                return method
            else {
                //If we couldn't find a method, search for a field of the same name instead.
                val fieldName = getPropertyName(methodName)
                it.getFieldsAndRecordsNoLightCheck().firstOrNull { field -> field.name == fieldName}
            }
        }

    override fun getVariants(): Array<PsiMember> {
        return referencedClassPointer?.element?.getFieldsAndRecordsNoLightCheck()?.toTypedArray()?: emptyArray()
    }

    override fun handleElementRename(newElementName: String): PsiElement {
        var newName = newElementName
        val reference = resolve()
        //Unless the reference points to a field, the new name is an accessor name and is turned into a property name
        if (reference == null || reference is PsiMethod){
            newName = getPropertyName(newElementName)
        }
        return super.handleElementRename(newName)!!
    }

    /**
     * Strips an is prefix, or else a get or set prefix, and then calls Introspector.decapitalize.
     * isActive gives active and getURL stays URL, because both leading capitals are kept; names
     * without a prefix pass through unchanged.
     */
    private fun getPropertyName(methodName: String): String {
       return if(methodName.startsWith("is")) Introspector.decapitalize(methodName.substring(2))!!
        else if(methodName.startsWith("get") || methodName.startsWith("set")) Introspector.decapitalize(methodName.substring(3))!!
        else methodName
    }

    /**
     * Both offsets shift one character into the element, so start 0 and end 8 select characters 1
     * to 9.
     */
    override fun getRangeInElement(): TextRange = TextRange(start + 1, end + 1)

}
