// Stand-in for the IntelliJ Platform's PsiAnnotationImpl: @Name(attributes) with its resolved name.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiAnnotationMethod;
import com.intellij.psi.PsiAnnotationOwner;
import com.intellij.psi.PsiAnnotationParameterList;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.tree.IElementType;

public class PsiAnnotationImpl extends JavaCompositePsi implements PsiAnnotation {
    public PsiAnnotationImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiAnnotationParameterList getParameterList() {
        return child(PsiAnnotationParameterList.class);
    }

    @Override
    public PsiJavaCodeReferenceElement getNameReferenceElement() {
        return child(PsiJavaCodeReferenceElement.class);
    }

    @Override
    public String getQualifiedName() {
        PsiJavaCodeReferenceElement reference = getNameReferenceElement();
        return reference == null ? null : reference.getQualifiedName();
    }

    private PsiNameValuePair findPair(String attributeName) {
        String name = attributeName == null ? DEFAULT_REFERENCED_METHOD_NAME : attributeName;
        PsiAnnotationParameterList list = getParameterList();
        if (list == null) return null;
        for (PsiNameValuePair pair : list.getAttributes()) {
            if (name.equals(pair.getAttributeName())) return pair;
        }
        return null;
    }

    @Override
    public PsiAnnotationMemberValue findDeclaredAttributeValue(String attributeName) {
        PsiNameValuePair pair = findPair(attributeName);
        return pair == null ? null : pair.getValue();
    }

    @Override
    public PsiAnnotationMemberValue findAttributeValue(String attributeName) {
        PsiAnnotationMemberValue declared = findDeclaredAttributeValue(attributeName);
        if (declared != null) return declared;
        PsiClass annotationClass = resolveAnnotationType();
        if (annotationClass == null) return null;
        String name = attributeName == null ? DEFAULT_REFERENCED_METHOD_NAME : attributeName;
        for (PsiMethod method : annotationClass.findMethodsByName(name, false)) {
            if (method instanceof PsiAnnotationMethod) return ((PsiAnnotationMethod) method).getDefaultValue();
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends PsiAnnotationMemberValue> T setDeclaredAttributeValue(String attributeName, T value) {
        String name = attributeName == null ? DEFAULT_REFERENCED_METHOD_NAME : attributeName;
        PsiNameValuePair existing = findPair(name);
        if (value == null) {
            if (existing != null) deletePair(existing);
            return null;
        }
        if (existing != null) {
            return (T) existing.setValue(value);
        }
        PsiAnnotationParameterList list = getParameterList();
        PsiNameValuePair[] pairs = list.getAttributes();
        if (pairs.length == 1 && pairs[0].getName() == null) {
            pairs[0].setName(DEFAULT_REFERENCED_METHOD_NAME);
        }
        boolean named = pairs.length > 0 || !DEFAULT_REFERENCED_METHOD_NAME.equals(name);
        PsiAnnotation template = JavaPsiFacade.getElementFactory(getProject()).createAnnotationFromText(
                "@A(" + (named ? name + " = " : "") + value.getText() + ")", this);
        PsiNameValuePair pair = template.getParameterList().getAttributes()[0];
        PsiElement closing = ((PsiAnnotationParameterListImpl) list).closingParenthesis();
        if (closing == null) {
            PsiElement replaced = list.replace(template.getParameterList());
            return (T) ((PsiAnnotationParameterList) replaced).getAttributes()[0].getValue();
        }
        if (pairs.length > 0) { // the comma first, so the pair needs no space of its own before it
            list.getNode().addChild(ASTFactory.leaf(com.intellij.psi.JavaTokenType.COMMA, ","), closing.getNode());
            list.getNode().addChild(ASTFactory.whitespace(" "), closing.getNode());
        }
        PsiElement added = list.addBefore(pair, closing);
        return (T) ((PsiNameValuePair) added).getValue();
    }

    private static void deletePair(PsiNameValuePair pair) {
        PsiElement next = pair.getNextSibling();
        while (next != null && next.getText().isBlank()) next = next.getNextSibling();
        PsiElement prev = pair.getPrevSibling();
        while (prev != null && prev.getText().isBlank()) prev = prev.getPrevSibling();
        if (next != null && ",".equals(next.getText())) {
            pair.getParent().getNode().removeRange(pair.getNode(), next.getNode().getTreeNext());
        } else if (prev != null && ",".equals(prev.getText())) {
            pair.getParent().getNode().removeRange(prev.getNode(), pair.getNode().getTreeNext());
        } else {
            pair.delete();
        }
    }

    @Override
    public PsiAnnotationOwner getOwner() {
        PsiElement parent = getParent();
        return parent instanceof PsiAnnotationOwner ? (PsiAnnotationOwner) parent : null;
    }

    @Override
    public String toString() {
        return "PsiAnnotation";
    }
}
