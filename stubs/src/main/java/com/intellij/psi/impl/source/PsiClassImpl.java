// Stand-in for the IntelliJ Platform's PsiClassImpl: a Java class, interface, enum, record or annotation type in source.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassInitializer;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiJavaToken;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiRecordComponent;
import com.intellij.psi.PsiRecordHeader;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.impl.source.tree.java.JavaCompositePsi;
import com.intellij.psi.impl.source.tree.java.JavaElementType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

public class PsiClassImpl extends JavaCompositePsi implements PsiClass {
    public PsiClassImpl(IElementType type) {
        super(type);
    }

    @Override
    public String getName() {
        return identifierText();
    }

    @Override
    public PsiIdentifier getNameIdentifier() {
        return identifier();
    }

    @Override
    public PsiElement setName(String name) {
        String old = getName();
        renameIdentifier(name);
        for (PsiMethod constructor : getConstructors()) {
            if (constructor.getNameIdentifier() != null) constructor.setName(name);
        }
        PsiFile file = getContainingFile();
        if (getParent() instanceof PsiFile && file != null && file.getVirtualFile() != null
                && file.getName().equals(old + ".java")) {
            file.setName(name + ".java");
        }
        return this;
    }

    @Override
    public String getQualifiedName() {
        String name = getName();
        if (name == null) return null;
        PsiElement parent = getParent();
        if (parent instanceof PsiClass) {
            String outer = ((PsiClass) parent).getQualifiedName();
            return outer == null ? null : outer + "." + name;
        }
        if (parent instanceof PsiClassOwner) {
            String pkg = ((PsiClassOwner) parent).getPackageName();
            return pkg == null || pkg.isEmpty() ? name : pkg + "." + name;
        }
        return null;
    }

    private String kindKeyword() {
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            if (c.getPsi() instanceof PsiIdentifier) break;
            String text = c.getText();
            if (text.equals("class") || text.equals("interface") || text.equals("enum") || text.equals("record")) {
                ASTNode prev = c.getTreePrev();
                while (prev != null && prev.getText().isBlank()) prev = prev.getTreePrev();
                return prev != null && prev.getText().equals("@") ? "@interface" : text;
            }
        }
        return "class";
    }

    @Override
    public boolean isInterface() {
        String kind = kindKeyword();
        return kind.equals("interface") || kind.equals("@interface");
    }

    @Override
    public boolean isAnnotationType() {
        return kindKeyword().equals("@interface");
    }

    @Override
    public boolean isEnum() {
        return kindKeyword().equals("enum");
    }

    @Override
    public boolean isRecord() {
        return kindKeyword().equals("record");
    }

    @Override
    public PsiModifierList getModifierList() {
        return child(PsiModifierList.class);
    }

    @Override
    public PsiDocCommentBase getDocComment() {
        return getFirstChild() instanceof PsiDocCommentBase ? (PsiDocCommentBase) getFirstChild() : null;
    }

    @Override
    public PsiTypeParameterList getTypeParameterList() {
        return child(PsiTypeParameterList.class);
    }

    @Override
    public PsiReferenceList getExtendsList() {
        return (PsiReferenceList) child(JavaElementType.EXTENDS_LIST);
    }

    @Override
    public PsiReferenceList getImplementsList() {
        return (PsiReferenceList) child(JavaElementType.IMPLEMENTS_LIST);
    }

    @Override
    public PsiClassType[] getExtendsListTypes() {
        PsiReferenceList list = getExtendsList();
        return list == null ? PsiClassType.EMPTY_ARRAY : list.getReferencedTypes();
    }

    @Override
    public PsiClassType[] getImplementsListTypes() {
        PsiReferenceList list = getImplementsList();
        return list == null ? PsiClassType.EMPTY_ARRAY : list.getReferencedTypes();
    }

    private PsiClass findJdkClass(String name) {
        return JavaPsiFacade.getInstance(getProject()).findClass(name, GlobalSearchScope.allScope(getProject()));
    }

    @Override
    public PsiClass getSuperClass() {
        if (isInterface()) return findJdkClass("java.lang.Object");
        if (isEnum()) return findJdkClass("java.lang.Enum");
        if (isRecord()) return findJdkClass("java.lang.Record");
        PsiClassType[] extendsTypes = getExtendsListTypes();
        if (extendsTypes.length > 0) return extendsTypes[0].resolve();
        return "java.lang.Object".equals(getQualifiedName()) ? null : findJdkClass("java.lang.Object");
    }

    @Override
    public PsiClass[] getInterfaces() {
        List<PsiClass> result = new ArrayList<>();
        for (PsiClassType type : isInterface() ? getExtendsListTypes() : getImplementsListTypes()) {
            PsiClass resolved = type.resolve();
            if (resolved != null) result.add(resolved);
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiClass[] getSupers() {
        List<PsiClass> result = new ArrayList<>();
        PsiClass superClass = isInterface() ? null : getSuperClass();
        if (superClass != null) result.add(superClass);
        result.addAll(List.of(getInterfaces()));
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiClassType[] getSuperTypes() {
        List<PsiClassType> result = new ArrayList<>(List.of(getExtendsListTypes()));
        result.addAll(List.of(getImplementsListTypes()));
        if (result.isEmpty() || isInterface() && getExtendsListTypes().length == 0) {
            PsiElementFactory factory = JavaPsiFacade.getElementFactory(getProject());
            String base = isEnum() ? "java.lang.Enum" : isRecord() ? "java.lang.Record" : "java.lang.Object";
            if (!base.equals(getQualifiedName())) result.add(0, factory.createTypeByFQClassName(base, getResolveScope()));
        }
        return result.toArray(PsiClassType.EMPTY_ARRAY);
    }

    @Override
    public PsiField[] getFields() {
        return childArray(PsiField.class);
    }

    @Override
    public PsiMethod[] getMethods() {
        return childArray(PsiMethod.class);
    }

    @Override
    public PsiMethod[] getConstructors() {
        List<PsiMethod> result = new ArrayList<>();
        for (PsiMethod method : getMethods()) {
            if (method.isConstructor()) result.add(method);
        }
        return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    @Override
    public PsiClass[] getInnerClasses() {
        return childArray(PsiClass.class);
    }

    @Override
    public PsiClassInitializer[] getInitializers() {
        return childArray(PsiClassInitializer.class);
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
    public PsiJavaToken getLBrace() {
        return token("{");
    }

    @Override
    public PsiJavaToken getRBrace() {
        PsiJavaToken last = null;
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            if (c.getPsi() instanceof PsiJavaToken && c.getText().equals("}")) last = (PsiJavaToken) c.getPsi();
        }
        return last;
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
        // The class to bypass is ignored and the whole hierarchy is searched, while IntelliJ does
        // not follow inheritance paths that go through that class.
        return isInheritor(baseClass, true);
    }

    @Override
    public PsiClass getContainingClass() {
        return getParent() instanceof PsiClass ? (PsiClass) getParent() : null;
    }

    @Override
    public PsiRecordComponent[] getRecordComponents() {
        PsiRecordHeader header = getRecordHeader();
        return header == null ? PsiRecordComponent.EMPTY_ARRAY : header.getRecordComponents();
    }

    @Override
    public PsiRecordHeader getRecordHeader() {
        return child(PsiRecordHeader.class);
    }

    @Override
    public int getTextOffset() {
        PsiIdentifier id = getNameIdentifier();
        return id != null ? id.getTextRange().getStartOffset() : super.getTextOffset();
    }

    /** A member goes before the closing brace, on its own line (so does one added before no anchor; one added after no anchor goes first). */
    @Override
    public PsiElement add(PsiElement element) {
        PsiElement rBrace = getRBrace();
        if (!(element instanceof PsiMember) || rBrace == null) return super.add(element);
        PsiElement anchor = PsiTreeUtil.skipSiblingsBackward(rBrace, com.intellij.psi.PsiWhiteSpace.class);
        return addAfter(element, anchor);
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        if (element instanceof PsiMember && anchor == null) anchor = getLBrace();
        if (!(element instanceof PsiMember) || anchor == null) return super.addAfter(element, anchor);
        String indent = JavaMemberLayout.memberIndent(this);
        String base = JavaMemberLayout.baseIndent(element);
        PsiElement added = SharedImplUtil.addAfter(this, element, anchor);
        JavaMemberLayout.separate(added, indent, base);
        nameConstructor(added);
        return added;
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        if (element instanceof PsiMember && anchor == null) return add(element);
        if (!(element instanceof PsiMember) || anchor == null) return super.addBefore(element, anchor);
        String indent = JavaMemberLayout.memberIndent(this);
        String base = JavaMemberLayout.baseIndent(element);
        PsiElement added = SharedImplUtil.addBefore(this, element, anchor);
        JavaMemberLayout.separate(added, indent, base);
        nameConstructor(added);
        return added;
    }

    /** The range's elements go, in order, after the anchor as addAfter places them (no anchor: first in the body). */
    @Override
    public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
        if (anchor == null) anchor = getLBrace();
        PsiElement result = null;
        for (PsiElement e = first; e != null; e = e.getNextSibling()) {
            if (!(e instanceof com.intellij.psi.PsiWhiteSpace)) {
                anchor = addAfter(e, anchor);
                if (result == null) result = anchor;
            }
            if (e == last) break;
        }
        return result;
    }

    /** A constructor placed in a class takes the class's name. */
    private void nameConstructor(PsiElement added) {
        if (added instanceof PsiMethod && ((PsiMethod) added).isConstructor() && getName() != null
                && !getName().equals(((PsiMethod) added).getName())) {
            ((PsiMethod) added).setName(getName());
        }
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
        return another == this || another instanceof PsiClass && getQualifiedName() != null
                && getQualifiedName().equals(((PsiClass) another).getQualifiedName());
    }

    @Override
    public String toString() {
        return "PsiClass:" + getName();
    }
}
