// Stand-in for the IntelliJ Platform's PsiAnnotation: an annotation with its name and attributes.
package com.intellij.psi;

import com.intellij.lang.jvm.annotation.JvmAnnotationAttribute;

import java.util.ArrayList;
import java.util.List;

public interface PsiAnnotation extends PsiAnnotationMemberValue {
    PsiAnnotation[] EMPTY_ARRAY = new PsiAnnotation[0];
    String DEFAULT_REFERENCED_METHOD_NAME = "value";

    PsiAnnotationParameterList getParameterList();

    String getQualifiedName();

    PsiJavaCodeReferenceElement getNameReferenceElement();

    PsiAnnotationMemberValue findAttributeValue(String attributeName);

    PsiAnnotationMemberValue findDeclaredAttributeValue(String attributeName);

    <T extends PsiAnnotationMemberValue> T setDeclaredAttributeValue(String attributeName, T value);

    PsiAnnotationOwner getOwner();

    default boolean hasQualifiedName(String qualifiedName) {
        return qualifiedName.equals(getQualifiedName());
    }

    default PsiClass resolveAnnotationType() {
        PsiJavaCodeReferenceElement reference = getNameReferenceElement();
        PsiElement resolved = reference == null ? null : reference.resolve();
        return resolved instanceof PsiClass ? (PsiClass) resolved : null;
    }

    default List<JvmAnnotationAttribute> getAttributes() {
        return new ArrayList<>(List.of(getParameterList().getAttributes()));
    }
}
