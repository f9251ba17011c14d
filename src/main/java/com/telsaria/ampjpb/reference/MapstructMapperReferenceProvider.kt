/*
 * Builds references for the string value of one attribute of MapStruct's Mapping annotation. It
 * splits a dotted property path into one MapstructAttributeReference per segment. The root class
 * comes from the enclosing mapper method. For each segment, the type of the matching field or
 * accessor becomes the class searched for the next segment, so the references chain from left to
 * right.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.type
import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.uast.UastPatterns
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiReference
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.psi.util.PropertyUtilBase
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getParentOfType
import com.intellij.psi.impl.light.LightElement

class MapstructMapperReferenceProvider(val attributeName: String): UastInjectionHostReferenceProvider() {

    override fun getReferencesForInjectionHost(uExpression: UExpression,
                                               host: PsiLanguageInjectionHost,
                                               context: ProcessingContext): Array<PsiReference> {
       // When this check reports true, no references are offered at all.
       if(HProjectUtils.isHaveAndEnableMapstructPlugin())
           return emptyArray()
        val path = uExpression.evaluateString() ?: return emptyArray()
        val method = uExpression.getParentOfType(UMethod::class.java, true)?.javaPsi ?: return emptyArray()
        val containingClass = getContainingClass(method, path) ?: return emptyArray()
        val sourcePsi = uExpression.sourcePsi ?: return emptyArray()
        val sourceParams = getSourceParams(method)

        // With several source parameters, a non-target path starts with a parameter name, and that
        // prefix is skipped. For example, order.customer.name gives customer.name and beanStart 6.
        // A path with no dot keeps beanStart 0, because substringAfter then returns the whole
        // string.
        return if(sourceParams.size > 1 && attributeName != "target") {
            val paramName = path.substringAfter('.')
            val beanStart = path.length - paramName.length
            collectReferencesRecursive(path, containingClass, beanStart, sourcePsi).toTypedArray()
        }
        //If just one, we will get the property per class, with no extra prefix i.e. target = "budget"
        else {
            collectReferencesRecursive(path, containingClass, 0, sourcePsi).toTypedArray()
        }
    }

    /**
     * this is the index of the next dot at or after lastOffset, or -1 on the final segment.
     */
    private fun collectReferencesRecursive(path: String, lastClass: PsiClass, lastOffset: Int, originalElement: PsiElement): List<PsiReference> =
        with(path.indexOf(".", lastOffset)) {
            val eolIndex = if (this != -1) this else path.length
            val paramName = path.substring(lastOffset, eolIndex)
            //Look for either a getter / field for this bean in the path
            val field = lastClass.getFieldsAndRecordsNoLightCheck().firstOrNull{it.name == paramName}
            val method = lastClass.allMethods.firstOrNull{getPossibleMethodNames(paramName).contains(it.name)}
            // Uses the accessor name derived from a matched field, else the matched method's name,
            // else an empty string. A non-physical matched method forces a getter-style name.
            val propertyName = getMethodName(field, method?.isPhysical?.not() ?: false) ?: method?.name ?: ""
            val psiType = field?.type // If field null, null returned
                      ?:method?.returnType // if method null, null will be returned
            val attributeReference = MapstructAttributeReference(originalElement, propertyName, lastClass, lastOffset, path.length)
            // Only a segment that has a known type and is followed by a dot recurses. A final or
            // unmatched segment yields one reference covering the rest of the path.
            return if (psiType != null && this > 0) {
                // For a generic type such as List<Address>, the search continues in the first type
                // argument.
                val psiClass = if((psiType as? PsiClassType)?.parameters?.isNotEmpty() == true) {
                    // collection type case
                    PsiTypesUtil.getPsiClass((psiType as PsiClassType).parameters[0])
                } else {
                    PsiTypesUtil.getPsiClass(psiType)
                } ?: return listOf(attributeReference) // End reference resolution if type class cannot be found
                // Trace for customer.name starting at 0: the dot is at 8, so customer covers 0 to
                // 8. Recursion resumes at 9, where name covers 9 to 13.
                val end = lastOffset + paramName.length
                listOf(MapstructAttributeReference(originalElement, propertyName, lastClass,lastOffset, end)) +
                        collectReferencesRecursive(path, psiClass, end + 1, originalElement)
            } else {
                //No deeper references found - this is the last one
                listOf(attributeReference)
            }
        }

    /**
     * Returns null when there is no member. Fields go through PropertyUtilBase's suggested
     * property name. Target mappings get a setter name unless ignoreSetter is set; otherwise a
     * type-aware getter name is built, such as isActive for a boolean.
     */
    private fun getMethodName(member: PsiMember?, ignoreSetter: Boolean): String? {
        member ?: return null
        val memberName = when(member) {
           is PsiField -> PropertyUtilBase.suggestPropertyName(member)
            else -> member.name ?: ""
        }

        return when {
            attributeName == "target" && !ignoreSetter -> PropertyUtilBase.suggestSetterName(memberName)
            else -> PropertyUtilBase.suggestGetterName(memberName, member.type)
        }
    }

    /**
     * Capitalizes the first letter and adds the prefixes. For target, name gives setName;
     * otherwise it gives getName and isName. An empty name yields the bare prefixes.
     */
    private fun getPossibleMethodNames(name: String): List<String> {
        return (if (attributeName == "target") {
            listOf("set")
        } else listOf("get", "is"))
            .map { it + if (name.isNotEmpty()) name[0].uppercase() + name.substring(1) else name }
    }

    private fun getContainingClass(method: PsiMethod, path: String): PsiClass? {
        return if (attributeName == "target") {
            PsiTypesUtil.getPsiClass(method.returnType)
        } else {
            val sourceParams = getSourceParams(method)
            // If no source parameter matches the path's first segment, the result is null and no
            // references are produced.
            if(sourceParams.size >= 2) {
                val paramName = path.substringBefore('.')
                sourceParams.firstOrNull{it.name == paramName}?.type?.let(PsiTypesUtil::getPsiClass)}
            else {
                PsiTypesUtil.getPsiClass(sourceParams.firstOrNull()?.type)
            }
        }
    }

    /**
     * Parameters annotated with MappingTarget are dropped, so update methods count only their real
     * sources.
     */
    private fun getSourceParams(method: PsiMethod): List<PsiParameter> =
        method.parameterList.parameters.filter { !it.hasAnnotation("org.mapstruct.MappingTarget") }

    companion object{
        /**
         * Matches string expressions passed as the given attribute of org.mapstruct.Mapping.
         */
        fun getPattern(attributeName: String) =
            UastPatterns.injectionHostUExpression()
                .annotationParams(UastPatterns.uAnnotationQualifiedNamePattern(
                    StandardPatterns.string().equalTo("org.mapstruct.Mapping")),
                    StandardPatterns.string().oneOf(attributeName)
                )
    }

}

//Fields and record components of the class, without light elements
fun PsiClass.getFieldsAndRecords(): List<PsiMember> = (allFields.toList() + recordComponents).filter{ it !is LightElement}

//Record components for records, all fields otherwise; light elements are kept
fun PsiClass.getFieldsAndRecordsNoLightCheck(): List<PsiMember> = if (isRecord) recordComponents.asList() else allFields.toList()
