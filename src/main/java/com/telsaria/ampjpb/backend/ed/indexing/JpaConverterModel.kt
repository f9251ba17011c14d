/*
 * Describes one JPA AttributeConverter class, built by getInstance from the class's direct
 * supertypes and its @Converter annotation. The two type arguments of the implemented interface
 * give the source and target types, and the annotation gives autoApply. The class is held through
 * a smart pointer and re-resolved on each read of typeClass.
 */
package com.telsaria.ampjpb.backend.ed.indexing

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiClass

/**
 * A JPA AttributeConverter class: the entity attribute type it converts from (javaTypeFqn), the
 * database column type it converts to (dbTypeFqn), and whether @Converter(autoApply = true).
 */
class JpaConverterModel(
    typeClass: PsiClass,
    override val javaTypeFqn: String?,
    val dbTypeFqn: String?,
    val autoApply: Boolean,
) : CustomTypeModel {

    /**
     * The model keeps a pointer, not the PsiClass itself, so it stays usable after the file is
     * reparsed. typeClass gives null once the class no longer exists.
     */
    private val classPointer = KotlinAsJavaSmartPointerFactory.createPointer(typeClass)

    override val typeClass: PsiClass?
        get() = classPointer.element

    /** The entity attribute type the converter converts (the same as [javaTypeFqn]). */
    val entityTypeFqn: String?
        get() = javaTypeFqn

    /**
     * Shows the qualified name while the class still resolves. Once the pointer is dead, it falls
     * back to the default identity string.
     */
    override fun toString(): String = classPointer.element?.qualifiedName ?: super.toString()

    companion object {
        private val CONVERTER_INTERFACES = listOf("jakarta.persistence.AttributeConverter", "javax.persistence.AttributeConverter")
        private val CONVERTER_ANNOTATIONS = listOf("jakarta.persistence.Converter", "javax.persistence.Converter")

        /** The converter the class is, or null when it implements no AttributeConverter. */
        @JvmStatic
        fun getInstance(psiClass: PsiClass): JpaConverterModel? {
            // Only direct supertypes are checked, and either the jakarta or the javax interface
            // counts. A class implementing neither gives null.
            val converterType = psiClass.superTypes.firstOrNull { it.resolve()?.qualifiedName in CONVERTER_INTERFACES }
                ?: return null
            // Index 0 is the entity attribute type and index 1 is the database column type. A raw
            // AttributeConverter has no type arguments, so getOrNull leaves both FQNs null.
            val parameters = converterType.parameters
            val annotation = AnnotationUtil.findAnnotation(psiClass, CONVERTER_ANNOTATIONS)
            // Only an explicit true turns autoApply on. A null result counts as false.
            val autoApply = AnnotationUtil.getBooleanAttributeValue(annotation, "autoApply") == true
            return JpaConverterModel(
                psiClass,
                parameters.getOrNull(0)?.canonicalText,
                parameters.getOrNull(1)?.canonicalText,
                autoApply
            )
        }
    }
}
