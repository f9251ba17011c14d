// Stand-in for the IntelliJ Platform's PsiClass: a Java class with its fields, methods, inner classes and annotations.
package com.intellij.psi;

public interface PsiClass extends PsiNameIdentifierOwner, PsiModifierListOwner, PsiDocCommentOwner,
        PsiTypeParameterListOwner, PsiQualifiedNamedElement {
    PsiClass[] EMPTY_ARRAY = new PsiClass[0];

    @Override
    String getQualifiedName();

    boolean isInterface();

    boolean isAnnotationType();

    boolean isEnum();

    default boolean isRecord() {
        return false;
    }

    PsiReferenceList getExtendsList();

    PsiReferenceList getImplementsList();

    PsiClassType[] getExtendsListTypes();

    PsiClassType[] getImplementsListTypes();

    PsiClass getSuperClass();

    PsiClass[] getInterfaces();

    PsiClass[] getSupers();

    PsiClassType[] getSuperTypes();

    PsiField[] getFields();

    PsiMethod[] getMethods();

    PsiMethod[] getConstructors();

    PsiClass[] getInnerClasses();

    PsiClassInitializer[] getInitializers();

    PsiField[] getAllFields();

    PsiMethod[] getAllMethods();

    PsiClass[] getAllInnerClasses();

    PsiField findFieldByName(String name, boolean checkBases);

    PsiMethod findMethodBySignature(PsiMethod patternMethod, boolean checkBases);

    PsiMethod[] findMethodsBySignature(PsiMethod patternMethod, boolean checkBases);

    PsiMethod[] findMethodsByName(String name, boolean checkBases);

    PsiClass findInnerClassByName(String name, boolean checkBases);

    PsiElement getLBrace();

    PsiElement getRBrace();

    @Override
    PsiIdentifier getNameIdentifier();

    PsiElement getScope();

    boolean isInheritor(PsiClass baseClass, boolean checkDeep);

    boolean isInheritorDeep(PsiClass baseClass, PsiClass classToByPass);

    @Override
    PsiClass getContainingClass();

    default PsiRecordComponent[] getRecordComponents() {
        return PsiRecordComponent.EMPTY_ARRAY;
    }

    default PsiRecordHeader getRecordHeader() {
        return null;
    }
}
