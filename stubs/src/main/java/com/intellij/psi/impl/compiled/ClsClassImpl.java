// Stand-in for the IntelliJ Platform's ClsClassImpl: a compiled class, here a JDK class read by reflection.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.JavaPsiFacade;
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
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.impl.source.ClassMembers;
import com.intellij.psi.search.GlobalSearchScope;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ClsClassImpl extends ClsElementImpl implements PsiClass {
    private final Class<?> type;

    public ClsClassImpl(PsiManager manager, Class<?> type) {
        super(manager);
        this.type = type;
    }

    private PsiClass find(Class<?> c) {
        if (c == null) return null;
        String name = c.getCanonicalName() != null ? c.getCanonicalName() : c.getName();
        return JavaPsiFacade.getInstance(getProject()).findClass(name, GlobalSearchScope.allScope(getProject()));
    }

    @Override
    public String getName() {
        return type.getSimpleName();
    }

    @Override
    public String getQualifiedName() {
        return type.getCanonicalName() != null ? type.getCanonicalName() : type.getName();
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
    public PsiElement getParent() {
        return type.getDeclaringClass() != null ? find(type.getDeclaringClass()) : null;
    }

    @Override
    public boolean isInterface() {
        return type.isInterface();
    }

    @Override
    public boolean isAnnotationType() {
        return type.isAnnotation();
    }

    @Override
    public boolean isEnum() {
        return type.isEnum();
    }

    @Override
    public boolean isRecord() {
        return type.isRecord();
    }

    @Override
    public PsiModifierList getModifierList() {
        return new ClsModifierListImpl(manager, this, type.getModifiers());
    }

    @Override
    public PsiReferenceList getExtendsList() {
        return null;
    }

    @Override
    public PsiReferenceList getImplementsList() {
        return null;
    }

    @Override
    public PsiClassType[] getExtendsListTypes() {
        List<PsiClassType> result = new ArrayList<>();
        if (type.isInterface()) {
            for (java.lang.reflect.Type t : type.getGenericInterfaces()) result.add((PsiClassType) toPsiType(t));
        } else if (type.getGenericSuperclass() != null) {
            result.add((PsiClassType) toPsiType(type.getGenericSuperclass()));
        }
        return result.toArray(PsiClassType.EMPTY_ARRAY);
    }

    @Override
    public PsiClassType[] getImplementsListTypes() {
        if (type.isInterface()) return PsiClassType.EMPTY_ARRAY;
        List<PsiClassType> result = new ArrayList<>();
        for (java.lang.reflect.Type t : type.getGenericInterfaces()) result.add((PsiClassType) toPsiType(t));
        return result.toArray(PsiClassType.EMPTY_ARRAY);
    }

    @Override
    public PsiClass getSuperClass() {
        return type.isInterface() ? find(Object.class) : find(type.getSuperclass());
    }

    @Override
    public PsiClass[] getInterfaces() {
        List<PsiClass> result = new ArrayList<>();
        for (Class<?> i : type.getInterfaces()) {
            PsiClass found = find(i);
            if (found != null) result.add(found);
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiClass[] getSupers() {
        List<PsiClass> result = new ArrayList<>();
        if (type.getSuperclass() != null) result.add(find(type.getSuperclass()));
        result.addAll(List.of(getInterfaces()));
        result.removeIf(java.util.Objects::isNull);
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiClassType[] getSuperTypes() {
        List<PsiClassType> result = new ArrayList<>(List.of(getExtendsListTypes()));
        if (!type.isInterface()) result.addAll(List.of(getImplementsListTypes()));
        return result.toArray(PsiClassType.EMPTY_ARRAY);
    }

    @Override
    public PsiField[] getFields() {
        List<PsiField> result = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isPrivate(f.getModifiers()) && !f.isSynthetic()) result.add(new ClsFieldImpl(manager, this, f));
        }
        return result.toArray(PsiField.EMPTY_ARRAY);
    }

    @Override
    public PsiMethod[] getMethods() {
        List<PsiMethod> result = new ArrayList<>();
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (!Modifier.isPrivate(c.getModifiers()) && !c.isSynthetic()) result.add(new ClsMethodImpl(manager, this, c));
        }
        for (Method m : type.getDeclaredMethods()) {
            if (!Modifier.isPrivate(m.getModifiers()) && !m.isSynthetic() && !m.isBridge()) result.add(new ClsMethodImpl(manager, this, m));
        }
        return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    @Override
    public PsiMethod[] getConstructors() {
        List<PsiMethod> result = new ArrayList<>();
        for (PsiMethod m : getMethods()) if (m.isConstructor()) result.add(m);
        return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    @Override
    public PsiClass[] getInnerClasses() {
        List<PsiClass> result = new ArrayList<>();
        for (Class<?> c : type.getDeclaredClasses()) {
            if (!Modifier.isPrivate(c.getModifiers())) result.add(new ClsClassImpl(manager, c));
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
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
        return ClassMembers.allInnerClasses(this);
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
        return ClassMembers.findInnerClass(this, name, checkBases);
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
        return getParent();
    }

    @Override
    public boolean isInheritor(PsiClass baseClass, boolean checkDeep) {
        return ClassMembers.isInheritor(this, baseClass, checkDeep);
    }

    @Override
    public boolean isInheritorDeep(PsiClass baseClass, PsiClass classToByPass) {
        return isInheritor(baseClass, true);
    }

    @Override
    public PsiClass getContainingClass() {
        PsiElement parent = getParent();
        return parent instanceof PsiClass ? (PsiClass) parent : null;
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
    public com.intellij.psi.PsiTypeParameter[] getTypeParameters() {
        return com.intellij.psi.PsiTypeParameter.EMPTY_ARRAY;
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
        return another instanceof PsiClass && getQualifiedName().equals(((PsiClass) another).getQualifiedName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClsClassImpl && ((ClsClassImpl) o).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return "PsiClass:" + getName();
    }

    PsiType typeOf(java.lang.reflect.Type t) {
        return toPsiType(t);
    }
}
