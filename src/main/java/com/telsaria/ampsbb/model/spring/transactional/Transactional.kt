package com.telsaria.ampsbb.model.spring.transactional

import com.telsaria.ampjpb.util.getEnumValue
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiAnnotation

/**
 * Each field stays null when the attribute is not declared on the annotation, so defaults are not
 * filled in here.
 */
data class Transactional(
        val propagation: Propagation? = null,
        val isolation: Isolation? = null,
        val readonly: Boolean? = null
) {
    companion object {
        fun parse(annotation: PsiAnnotation): com.telsaria.ampsbb.model.spring.transactional.Transactional {
            // Only explicitly declared attributes are read; valueOf throws if the enum name is not
            // one of the constants.
            val propagationValue = annotation.findDeclaredAttributeValue("propagation")?.getEnumValue()
            val isolationValue = annotation.findDeclaredAttributeValue("isolation")?.getEnumValue()
            return Transactional(
                    propagation = propagationValue?.let { Propagation.valueOf(it) },
                    isolation = isolationValue?.let { Isolation.valueOf(it) },
                    readonly = annotation.findDeclaredAttributeValue("readOnly")?.let {
                        // Read only when readOnly is declared, so an absent attribute yields null
                        // rather than false.
                        AnnotationUtil.getBooleanAttributeValue(annotation, "readOnly")
                    }
            )
        }
    }
}
