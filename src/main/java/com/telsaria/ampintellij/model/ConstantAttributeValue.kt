package com.telsaria.ampintellij.model

import com.intellij.psi.PsiElement

/**
 * An annotation attribute whose value is (or is to become) a string constant: the annotation, the attribute, the
 * constant's declaration if it exists already, and the text that stands in the attribute (the constant's reference,
 * or the value for a constant still to be made).
 */
class ConstantAttributeValue(
    val annotationFqn: String,
    val attributeName: String,
    val constantElement: PsiElement?,
    val text: String,
)
