// Stand-in for the IntelliJ Platform's PsiModifierListImpl: the modifier keywords and annotations of a declaration.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiJavaToken;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import java.util.List;

public class PsiModifierListImpl extends JavaCompositePsi implements PsiModifierList {
    private static final List<String> VISIBILITY = List.of(PsiModifier.PUBLIC, PsiModifier.PROTECTED, PsiModifier.PRIVATE);

    public PsiModifierListImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiAnnotation[] getAnnotations() {
        return childArray(PsiAnnotation.class);
    }

    @Override
    public PsiAnnotation findAnnotation(String qualifiedName) {
        for (PsiAnnotation annotation : getAnnotations()) {
            if (qualifiedName.equals(annotation.getQualifiedName())) return annotation;
        }
        return null;
    }

    @Override
    public boolean hasExplicitModifier(String name) {
        if (PsiModifier.PACKAGE_LOCAL.equals(name)) {
            return VISIBILITY.stream().noneMatch(this::hasExplicitModifier);
        }
        return hasKeyword(name);
    }

    @Override
    public boolean hasModifierProperty(String name) {
        if (hasExplicitModifier(name) && !PsiModifier.PACKAGE_LOCAL.equals(name)) return true;
        PsiElement owner = getParent();
        PsiClass container = owner instanceof PsiClass || owner instanceof PsiMethod || owner instanceof PsiField
                ? com.intellij.psi.util.PsiTreeUtil.getParentOfType(owner, PsiClass.class, true) : null;
        boolean inInterface = container != null && container.isInterface();
        switch (name) {
            case PsiModifier.PUBLIC:
                return owner instanceof PsiEnumConstant || inInterface && !hasExplicitModifier(PsiModifier.PRIVATE);
            case PsiModifier.STATIC:
                // IntelliJ also counts a member interface of a class as implicitly static; here
                // only fields and classes nested in an interface, enum constants, and nested enums
                // and records are.
                return owner instanceof PsiEnumConstant || inInterface && (owner instanceof PsiField || owner instanceof PsiClass)
                        || owner instanceof PsiClass && ((PsiClass) owner).isEnum() && container != null
                        || owner instanceof PsiClass && ((PsiClass) owner).isRecord() && container != null;
            case PsiModifier.FINAL:
                return owner instanceof PsiEnumConstant || inInterface && owner instanceof PsiField
                        || owner instanceof PsiClass && (((PsiClass) owner).isEnum() || ((PsiClass) owner).isRecord());
            case PsiModifier.ABSTRACT:
                return inInterface && owner instanceof PsiMethod && !hasKeyword(PsiModifier.DEFAULT)
                        && !hasKeyword(PsiModifier.STATIC) && !hasKeyword(PsiModifier.PRIVATE)
                        || owner instanceof PsiClass && (((PsiClass) owner).isInterface());
            case PsiModifier.PACKAGE_LOCAL:
                return hasExplicitModifier(PsiModifier.PACKAGE_LOCAL) && !hasModifierProperty(PsiModifier.PUBLIC);
            default:
                return false;
        }
    }

    @Override
    public void setModifierProperty(String name, boolean value) {
        if (PsiModifier.PACKAGE_LOCAL.equals(name)) {
            if (value) VISIBILITY.forEach(v -> setModifierProperty(v, false));
            return;
        }
        if (value == hasExplicitModifier(name)) return;
        if (value) {
            if (VISIBILITY.contains(name)) VISIBILITY.forEach(v -> setModifierProperty(v, false));
            // A visibility keyword goes before the first existing keyword and any other keyword
            // goes at the end; IntelliJ places every modifier in the usual Java modifier order.
            TreeElement keyword = (TreeElement) ASTFactory.leaf(JavaTokenType.KEYWORD, name);
            ASTNode anchor = null;
            for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
                if (c.getPsi() instanceof PsiJavaToken && !(c.getPsi() instanceof PsiWhiteSpace)) {
                    anchor = c;
                    break;
                }
            }
            if (anchor == null) {
                if (getLastChildNode() != null) addChild(ASTFactory.whitespace(" "));
                addChild(keyword);
                if (getTreeNext() != null && !(getTreeNext().getPsi() instanceof PsiWhiteSpace)) {
                    getTreeParent().addChild(ASTFactory.whitespace(" "), getTreeNext());
                }
            } else if (VISIBILITY.contains(name)) {
                addChild(keyword, anchor);
                addChild(ASTFactory.whitespace(" "), anchor);
            } else {
                addChild(keyword);
                addChild(ASTFactory.whitespace(" "), keyword);
            }
        } else {
            PsiJavaToken token = token(name);
            if (token == null) return;
            ASTNode next = token.getNode().getTreeNext();
            removeChild(token.getNode());
            if (next != null && next.getPsi() instanceof PsiWhiteSpace) removeChild(next);
        }
    }

    @Override
    public PsiAnnotation addAnnotation(String qualifiedName) {
        PsiAnnotation annotation = JavaPsiFacade.getElementFactory(getProject())
                .createAnnotationFromText("@" + qualifiedName, this);
        return (PsiAnnotation) addBefore(annotation, getFirstChild());
    }
}
