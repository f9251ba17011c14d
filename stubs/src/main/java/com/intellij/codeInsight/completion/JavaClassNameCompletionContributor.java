// Stand-in for the IntelliJ Platform's JavaClassNameCompletionContributor: its pattern of positions after "new".
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;

public class JavaClassNameCompletionContributor {
    public static final ElementPattern<PsiElement> AFTER_NEW = PlatformPatterns.psiElement().afterLeaf("new");
}
