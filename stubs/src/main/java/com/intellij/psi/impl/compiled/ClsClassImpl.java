// Stand-in for the IntelliJ Platform's ClsClassImpl: a compiled class (of a library jar or of the JDK), read with ASM:
// its name, supertypes, type parameters, annotations, fields, methods and member classes.
package com.intellij.psi.impl.compiled;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassInitializer;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.impl.source.ClassMembers;
import com.intellij.psi.search.GlobalSearchScope;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InnerClassNode;
import org.objectweb.asm.tree.MethodNode;

import java.util.ArrayList;
import java.util.List;

public class ClsClassImpl extends ClsElementImpl implements PsiClass {
    private final ClassNode node;
    /** The library root (the jar) the class comes from; null for a JDK class. */
    private final VirtualFile root;
    private final LibraryClasses.Jar jar;
    private final int access;
    private final String outerName;
    private final String simpleName;
    private volatile List<ClsTypeParameterImpl> typeParameters;
    private volatile PsiField[] fields;
    private volatile PsiMethod[] methods;
    private volatile PsiClass[] innerClasses;
    private volatile ClsFileImpl file;

    ClsClassImpl(PsiManager manager, ClassNode node, VirtualFile root, LibraryClasses.Jar jar) {
        super(manager);
        this.node = node;
        this.root = root;
        this.jar = jar;
        int flags = node.access;
        String outer = null;
        String simple = node.name.substring(node.name.lastIndexOf('/') + 1);
        for (InnerClassNode inner : node.innerClasses) {
            if (inner.name.equals(node.name)) {
                outer = inner.outerName;
                if (inner.innerName != null) simple = inner.innerName;
                flags = inner.access;
            }
        }
        this.access = flags;
        this.outerName = outer;
        this.simpleName = simple;
    }

    ClassNode node() {
        return node;
    }

    /** The library root (jar) of the class, or null for a JDK class. */
    public VirtualFile getLibraryRoot() {
        return root;
    }

    private PsiClass find(String internalName) {
        if (internalName == null) return null;
        if (jar != null && jar.names.contains(internalName)) {
            ClsClassImpl same = LibraryClasses.getInstance(getProject()).classIn(root, jar, internalName);
            if (same != null) return same;
        }
        return JavaPsiFacade.getInstance(getProject()).findClass(className(internalName), GlobalSearchScope.allScope(getProject()));
    }

    @Override
    List<PsiTypeParameter> typeParameterScope() {
        List<PsiTypeParameter> result = new ArrayList<>(typeParameters());
        PsiElement parent = getParent();
        if (parent instanceof ClsElementImpl && (access & Opcodes.ACC_STATIC) == 0) result.addAll(((ClsElementImpl) parent).typeParameterScope());
        return result;
    }

    @Override
    public String getName() {
        return simpleName;
    }

    @Override
    public String getQualifiedName() {
        if (outerName != null) {
            PsiElement parent = getParent();
            String outer = parent instanceof PsiClass ? ((PsiClass) parent).getQualifiedName() : className(outerName);
            return outer == null ? null : outer + "." + simpleName;
        }
        int slash = node.name.lastIndexOf('/');
        return (slash < 0 ? "" : node.name.substring(0, slash + 1).replace('/', '.')) + simpleName;
    }

    @Override
    public PsiElement setName(String name) {
        // Throws UnsupportedOperationException in this stub, whereas the platform's ClsClassImpl
        // refuses a rename with an IncorrectOperationException.
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiIdentifier getNameIdentifier() {
        // Always null in this stub, unlike the platform's ClsClassImpl, which gives an identifier
        // for the class name.
        return null;
    }

    @Override
    public PsiElement getParent() {
        return outerName != null ? find(outerName) : getContainingFile();
    }

    @Override
    public PsiFile getContainingFile() {
        if (outerName != null) {
            PsiElement parent = getParent();
            return parent == null ? null : parent.getContainingFile();
        }
        if (file == null) file = new ClsFileImpl(manager, this, root);
        return file;
    }

    @Override
    public boolean isInterface() {
        return (node.access & Opcodes.ACC_INTERFACE) != 0;
    }

    @Override
    public boolean isAnnotationType() {
        return (node.access & Opcodes.ACC_ANNOTATION) != 0;
    }

    @Override
    public boolean isEnum() {
        return (node.access & Opcodes.ACC_ENUM) != 0;
    }

    @Override
    public boolean isRecord() {
        return "java/lang/Record".equals(node.superName);
    }

    @Override
    public PsiModifierList getModifierList() {
        int flags = access;
        if (isInterface()) flags |= Opcodes.ACC_ABSTRACT;
        return new ClsModifierListImpl(manager, this, flags, node.visibleAnnotations, node.invisibleAnnotations);
    }

    /** The supertypes as the class file's signature (or its plain names) gives them: superclass first, then interfaces. */
    private List<PsiClassType> declaredSupers() {
        List<PsiClassType> result = new ArrayList<>();
        if (node.signature != null) {
            int[] position = {0};
            String s = node.signature;
            if (s.charAt(0) == '<') {
                int depth = 0;
                do {
                    char c = s.charAt(position[0]++);
                    if (c == '<') depth++;
                    else if (c == '>') depth--;
                } while (depth > 0);
            }
            while (position[0] < s.length()) {
                PsiType type = type(s, position);
                if (type instanceof PsiClassType) result.add((PsiClassType) type);
            }
        } else {
            if (node.superName != null) result.add((PsiClassType) type("L" + node.superName + ";"));
            for (String i : node.interfaces) result.add((PsiClassType) type("L" + i + ";"));
        }
        return result;
    }

    @Override
    public PsiReferenceList getExtendsList() {
        return new ClsReferenceListImpl(manager, this, getExtendsListTypes());
    }

    @Override
    public PsiReferenceList getImplementsList() {
        return new ClsReferenceListImpl(manager, this, getImplementsListTypes());
    }

    @Override
    public PsiClassType[] getExtendsListTypes() {
        List<PsiClassType> supers = declaredSupers();
        if (isInterface()) {
            if (!supers.isEmpty()) supers.remove(0); // java.lang.Object
            return supers.toArray(PsiClassType.EMPTY_ARRAY);
        }
        if (supers.isEmpty() || "java/lang/Object".equals(node.superName) || isEnum() || isRecord()) return PsiClassType.EMPTY_ARRAY;
        return new PsiClassType[]{supers.get(0)};
    }

    @Override
    public PsiClassType[] getImplementsListTypes() {
        if (isInterface()) return PsiClassType.EMPTY_ARRAY;
        List<PsiClassType> supers = declaredSupers();
        return supers.size() <= 1 ? PsiClassType.EMPTY_ARRAY : supers.subList(1, supers.size()).toArray(PsiClassType.EMPTY_ARRAY);
    }

    @Override
    public PsiClass getSuperClass() {
        if (isInterface()) return find("java/lang/Object");
        return find(node.superName);
    }

    @Override
    public PsiClass[] getInterfaces() {
        List<PsiClass> result = new ArrayList<>();
        for (String i : node.interfaces) {
            PsiClass found = find(i);
            if (found != null) result.add(found);
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiClass[] getSupers() {
        List<PsiClass> result = new ArrayList<>();
        PsiClass superClass = getSuperClass();
        if (superClass != null) result.add(superClass);
        result.addAll(List.of(getInterfaces()));
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiClassType[] getSuperTypes() {
        List<PsiClassType> supers = declaredSupers();
        if (isInterface() && supers.size() > 1) supers.remove(0);
        return supers.toArray(PsiClassType.EMPTY_ARRAY);
    }

    private static boolean synthetic(int access) {
        return (access & (Opcodes.ACC_SYNTHETIC | Opcodes.ACC_BRIDGE)) != 0;
    }

    @Override
    public PsiField[] getFields() {
        if (fields == null) {
            List<PsiField> result = new ArrayList<>();
            for (FieldNode f : node.fields) {
                if (synthetic(f.access)) continue;
                result.add((f.access & Opcodes.ACC_ENUM) != 0 ? new ClsEnumConstantImpl(manager, this, f) : new ClsFieldImpl(manager, this, f));
            }
            fields = result.toArray(PsiField.EMPTY_ARRAY);
        }
        return fields;
    }

    @Override
    public PsiMethod[] getMethods() {
        if (methods == null) {
            List<PsiMethod> result = new ArrayList<>();
            for (MethodNode m : node.methods) {
                if (synthetic(m.access) || m.name.equals("<clinit>")) continue;
                result.add(new ClsMethodImpl(manager, this, m));
            }
            methods = result.toArray(PsiMethod.EMPTY_ARRAY);
        }
        return methods;
    }

    @Override
    public PsiMethod[] getConstructors() {
        List<PsiMethod> result = new ArrayList<>();
        for (PsiMethod m : getMethods()) if (m.isConstructor()) result.add(m);
        return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    @Override
    public PsiClass[] getInnerClasses() {
        if (innerClasses == null) {
            List<PsiClass> result = new ArrayList<>();
            for (InnerClassNode inner : node.innerClasses) {
                if (!node.name.equals(inner.outerName) || inner.innerName == null || synthetic(inner.access)) continue;
                PsiClass found = find(inner.name);
                if (found != null) result.add(found);
            }
            innerClasses = result.toArray(PsiClass.EMPTY_ARRAY);
        }
        return innerClasses;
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
        // The classToByPass argument is ignored here, so this is a plain deep isInheritor check;
        // the platform skips that class while walking the hierarchy.
        return isInheritor(baseClass, true);
    }

    @Override
    public PsiClass getContainingClass() {
        PsiElement parent = outerName != null ? getParent() : null;
        return parent instanceof PsiClass ? (PsiClass) parent : null;
    }

    @Override
    public PsiDocCommentBase getDocComment() {
        return null;
    }

    List<ClsTypeParameterImpl> typeParameters() {
        if (typeParameters == null) typeParameters = typeParameters(node.signature, this);
        return typeParameters;
    }

    @Override
    public PsiTypeParameterList getTypeParameterList() {
        return new ClsTypeParameterListImpl(manager, this, typeParameters());
    }

    @Override
    public PsiTypeParameter[] getTypeParameters() {
        return typeParameters().toArray(PsiTypeParameter.EMPTY_ARRAY);
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
        return another instanceof PsiClass && getQualifiedName() != null && getQualifiedName().equals(((PsiClass) another).getQualifiedName());
    }

    @Override
    public String toString() {
        return "PsiClass:" + getName();
    }
}
