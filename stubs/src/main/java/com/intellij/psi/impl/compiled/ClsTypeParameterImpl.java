// Stand-in for the IntelliJ Platform's ClsTypeParameterImpl: a type parameter of a compiled class or method, with its bounds.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassInitializer;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.PsiTypeParameterListOwner;
import com.intellij.psi.impl.source.ClassMembers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ClsTypeParameterImpl extends ClsElementImpl implements PsiTypeParameter {
    private final ClsElementImpl owner;
    private final String name;
    private final int index;
    /** The bounds as the signature gives them: ':' before each (the first, the class bound, may be empty). */
    private final String bounds;

    ClsTypeParameterImpl(PsiManager manager, ClsElementImpl owner, String name, int index, String bounds) {
        super(manager);
        this.owner = owner;
        this.name = name;
        this.index = index;
        this.bounds = bounds;
    }

    @Override
    public PsiTypeParameterListOwner getOwner() {
        return (PsiTypeParameterListOwner) owner;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public PsiElement getParent() {
        return owner;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getQualifiedName() {
        return null;
    }

    @Override
    public PsiElement setName(String name) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiIdentifier getNameIdentifier() {
        return null;
    }

    @Override
    public boolean isInterface() {
        return false;
    }

    @Override
    public boolean isAnnotationType() {
        return false;
    }

    @Override
    public boolean isEnum() {
        return false;
    }

    @Override
    public PsiReferenceList getExtendsList() {
        return new ClsReferenceListImpl(manager, this, getExtendsListTypes());
    }

    @Override
    public PsiReferenceList getImplementsList() {
        return null;
    }

    /** The bounds, java.lang.Object left out. */
    @Override
    public PsiClassType[] getExtendsListTypes() {
        List<PsiClassType> result = new ArrayList<>();
        int[] position = {0};
        while (position[0] < bounds.length()) {
            position[0]++; // ':'
            if (position[0] >= bounds.length() || bounds.charAt(position[0]) == ':') continue;
            PsiType bound = type(bounds, position);
            if (bound instanceof PsiClassType && !"java.lang.Object".equals(bound.getCanonicalText())) result.add((PsiClassType) bound);
        }
        return result.toArray(PsiClassType.EMPTY_ARRAY);
    }

    @Override
    public PsiClassType[] getImplementsListTypes() {
        return PsiClassType.EMPTY_ARRAY;
    }

    @Override
    public PsiClass getSuperClass() {
        for (PsiClassType bound : getExtendsListTypes()) {
            PsiClass resolved = bound.resolve();
            if (resolved != null && !resolved.isInterface()) return resolved;
        }
        return PsiClassType.getJavaLangObject(manager, null).resolve();
    }

    @Override
    public PsiClass[] getInterfaces() {
        List<PsiClass> result = new ArrayList<>();
        for (PsiClassType bound : getExtendsListTypes()) {
            PsiClass resolved = bound.resolve();
            if (resolved != null && resolved.isInterface()) result.add(resolved);
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiClass[] getSupers() {
        // A type parameter whose only bound is Object gets an empty array here, unlike the
        // IntelliJ Platform, which gives java.lang.Object as its super.
        List<PsiClass> result = new ArrayList<>();
        for (PsiClassType bound : getExtendsListTypes()) {
            PsiClass resolved = bound.resolve();
            if (resolved != null) result.add(resolved);
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiClassType[] getSuperTypes() {
        // An unbounded parameter gets an empty array here as well; the IntelliJ Platform gives the
        // java.lang.Object type.
        return getExtendsListTypes();
    }

    @Override
    public PsiField[] getFields() {
        return PsiField.EMPTY_ARRAY;
    }

    @Override
    public PsiMethod[] getMethods() {
        return PsiMethod.EMPTY_ARRAY;
    }

    @Override
    public PsiMethod[] getConstructors() {
        return PsiMethod.EMPTY_ARRAY;
    }

    @Override
    public PsiClass[] getInnerClasses() {
        return PsiClass.EMPTY_ARRAY;
    }

    @Override
    public PsiClassInitializer[] getInitializers() {
        return PsiClassInitializer.EMPTY_ARRAY;
    }

    @Override
    public PsiField[] getAllFields() {
        return ClassMembers.allFields(this);
    }

    @Override
    public PsiMethod[] getAllMethods() {
        return ClassMembers.allMethods(this);
    }

    @Override
    public PsiClass[] getAllInnerClasses() {
        return PsiClass.EMPTY_ARRAY;
    }

    @Override
    public PsiField findFieldByName(String name, boolean checkBases) {
        return ClassMembers.findField(this, name, checkBases);
    }

    @Override
    public PsiMethod findMethodBySignature(PsiMethod patternMethod, boolean checkBases) {
        PsiMethod[] found = findMethodsBySignature(patternMethod, checkBases);
        return found.length == 0 ? null : found[0];
    }

    @Override
    public PsiMethod[] findMethodsBySignature(PsiMethod patternMethod, boolean checkBases) {
        return ClassMembers.findMethodsBySignature(this, patternMethod, checkBases);
    }

    @Override
    public PsiMethod[] findMethodsByName(String name, boolean checkBases) {
        return ClassMembers.findMethods(this, name, checkBases);
    }

    @Override
    public PsiClass findInnerClassByName(String name, boolean checkBases) {
        return null;
    }

    @Override
    public PsiElement getLBrace() {
        return null;
    }

    @Override
    public PsiElement getRBrace() {
        return null;
    }

    @Override
    public PsiElement getScope() {
        return owner;
    }

    @Override
    public boolean isInheritor(PsiClass baseClass, boolean checkDeep) {
        return ClassMembers.isInheritor(this, baseClass, checkDeep);
    }

    @Override
    public boolean isInheritorDeep(PsiClass baseClass, PsiClass classToByPass) {
        // This stub ignores classToByPass, unlike the IntelliJ Platform, which does not follow the
        // inheritance chain through that class.
        return isInheritor(baseClass, true);
    }

    @Override
    public PsiClass getContainingClass() {
        return null;
    }

    @Override
    public PsiModifierList getModifierList() {
        return null;
    }

    @Override
    public PsiDocCommentBase getDocComment() {
        return null;
    }

    @Override
    public PsiTypeParameterList getTypeParameterList() {
        return null;
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClsTypeParameterImpl && ((ClsTypeParameterImpl) o).owner.equals(owner) && ((ClsTypeParameterImpl) o).index == index;
    }

    @Override
    public int hashCode() {
        return Objects.hash(owner, index);
    }

    @Override
    public String toString() {
        return "PsiTypeParameter:" + name;
    }
}
