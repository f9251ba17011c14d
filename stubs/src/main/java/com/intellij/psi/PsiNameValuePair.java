// Stand-in for the IntelliJ Platform's PsiNameValuePair: one attribute of an annotation.
package com.intellij.psi;

import com.intellij.lang.jvm.annotation.JvmAnnotationAttribute;
import com.intellij.lang.jvm.annotation.JvmAnnotationAttributeValue;

public interface PsiNameValuePair extends PsiNamedElement, JvmAnnotationAttribute {
    PsiNameValuePair[] EMPTY_ARRAY = new PsiNameValuePair[0];

    PsiIdentifier getNameIdentifier();

    PsiAnnotationMemberValue getValue();

    PsiAnnotationMemberValue setValue(PsiAnnotationMemberValue newValue);

    @Override
    default JvmAnnotationAttributeValue getAttributeValue() {
        PsiAnnotationMemberValue value = getValue();
        return value instanceof JvmAnnotationAttributeValue ? (JvmAnnotationAttributeValue) value : null;
    }

    @Override
    default String getAttributeName() {
        String name = getName();
        return name == null ? "value" : name;
    }

    String getLiteralValue();
}
