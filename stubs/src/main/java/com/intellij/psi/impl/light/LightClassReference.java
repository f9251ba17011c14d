// Stand-in for the IntelliJ Platform's LightClassReference: a class reference made from text that resolves to a given class.
package com.intellij.psi.impl.light;

import com.intellij.lang.ASTNode;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.impl.source.tree.java.JavaElementType;
import com.intellij.psi.impl.source.tree.java.PsiJavaCodeReferenceElementImpl;

public class LightClassReference extends PsiJavaCodeReferenceElementImpl {
    private final PsiClass target;

    public LightClassReference(PsiManager manager, String text, PsiClass target) {
        super(JavaElementType.JAVA_CODE_REFERENCE);
        this.target = target;
        PsiJavaCodeReferenceElement parsed =
                JavaPsiFacade.getElementFactory(manager.getProject()).createFQClassNameReferenceElement(text, null);
        ASTNode child = parsed.getNode().getFirstChildNode();
        while (child != null) {
            ASTNode next = child.getTreeNext();
            rawAddChild((TreeElement) child);
            child = next;
        }
    }

    @Override
    public PsiElement resolve() {
        return target;
    }
}
