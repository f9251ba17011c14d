// Stand-in for the IntelliJ Platform's PsiType: a Java type (primitive, class, array, wildcard).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public abstract class PsiType implements PsiAnnotationOwner {
    public static final PsiType[] EMPTY_ARRAY = new PsiType[0];

    public abstract String getPresentableText();

    public String getPresentableText(boolean annotated) {
        return getPresentableText();
    }

    public abstract String getCanonicalText();

    public String getCanonicalText(boolean annotated) {
        return getCanonicalText();
    }

    /**
     * Always true in this stub; in the IntelliJ Platform a type can become invalid, for example
     * when the class it names is gone.
     */
    public boolean isValid() {
        return true;
    }

    public boolean equalsToText(String text) {
        return getCanonicalText().equals(text) || getCanonicalText().replace(" ", "").equals(text.replace(" ", ""));
    }

    /** Whether a value of {@code type} can be assigned to this type: same type, subclass, or primitive widening. */
    public boolean isAssignableFrom(PsiType type) {
        return TypeAssignability.isAssignable(this, type);
    }

    public boolean isConvertibleFrom(PsiType type) {
        return isAssignableFrom(type) || type.isAssignableFrom(this);
    }

    public int getArrayDimensions() {
        return 0;
    }

    public PsiType getDeepComponentType() {
        return this;
    }

    public PsiArrayType createArrayType() {
        return new PsiArrayType(this);
    }

    public GlobalSearchScope getResolveScope() {
        return null;
    }

    public PsiType[] getSuperTypes() {
        return EMPTY_ARRAY;
    }

    @Override
    public PsiAnnotation[] getAnnotations() {
        return PsiAnnotation.EMPTY_ARRAY;
    }

    @Override
    public PsiAnnotation addAnnotation(String qualifiedName) {
        throw new UnsupportedOperationException("Annotations on a type are not kept");
    }

    public TypeAnnotationProvider getAnnotationProvider() {
        return this::getAnnotations;
    }

    /** The stand-in's types keep no annotations: the same type. */
    public PsiType annotate(TypeAnnotationProvider provider) {
        return this;
    }

    public static PsiClassType getTypeByName(String qName, Project project, GlobalSearchScope resolveScope) {
        return JavaPsiFacade.getElementFactory(project).createTypeByFQClassName(qName, resolveScope);
    }

    public static PsiClassType getJavaLangObject(PsiManager manager, GlobalSearchScope resolveScope) {
        return getTypeByName(CommonClassNames.JAVA_LANG_OBJECT, manager.getProject(), resolveScope);
    }

    public static PsiClassType getJavaLangString(PsiManager manager, GlobalSearchScope resolveScope) {
        return getTypeByName(CommonClassNames.JAVA_LANG_STRING, manager.getProject(), resolveScope);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiType && (o.getClass() == getClass() || o instanceof PsiClassType && this instanceof PsiClassType)
                && ((PsiType) o).getCanonicalText().equals(getCanonicalText());
    }

    @Override
    public int hashCode() {
        return getCanonicalText().hashCode();
    }

    @Override
    public String toString() {
        return "PsiType:" + getPresentableText();
    }
}
