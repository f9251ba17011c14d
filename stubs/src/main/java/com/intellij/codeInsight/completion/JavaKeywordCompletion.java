// Stand-in for the IntelliJ Platform's JavaKeywordCompletion: positions in Java code where keywords fit.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.util.PsiTreeUtil;

public class JavaKeywordCompletion {
    public static final ElementPattern<PsiElement> AFTER_DOT = PlatformPatterns.psiElement().afterLeaf(".");

    /** A name typed directly in a class body, where a member declaration starts. */
    public static boolean isSuitableForClass(PsiElement position) {
        if (PsiTreeUtil.getParentOfType(position, PsiCodeBlock.class, true, PsiClass.class) != null) return false;
        PsiElement parent = position.getParent();
        if (parent instanceof PsiJavaCodeReferenceElement) parent = parent.getParent();
        if (parent instanceof PsiTypeElement) parent = parent.getParent();
        if (parent instanceof PsiField || parent instanceof PsiMethod) parent = parent.getParent();
        return parent instanceof PsiClass;
    }

    public static boolean isInsideParameterList(PsiElement position) {
        PsiParameterList list = PsiTreeUtil.getParentOfType(position, PsiParameterList.class, false, PsiCodeBlock.class);
        return list != null;
    }
}
