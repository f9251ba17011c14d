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

    /** Whether the attribute is written on the annotation. */
    default boolean hasAttribute(String attributeName) {
        return findAttribute(attributeName) != null;
    }

    /** The written attribute ("value" for a null name), or null. */
    default PsiNameValuePair findAttribute(String attributeName) {
        String name = attributeName == null ? DEFAULT_REFERENCED_METHOD_NAME : attributeName;
        for (PsiNameValuePair pair : getParameterList().getAttributes()) {
            String pairName = pair.getName() == null ? DEFAULT_REFERENCED_METHOD_NAME : pair.getName();
            if (pairName.equals(name)) return pair;
        }
        return null;
    }

    default List<JvmAnnotationAttribute> getAttributes() {
        return new ArrayList<>(List.of(getParameterList().getAttributes()));
    }
}
