// Stand-in for the IntelliJ Platform's JavaMemberNameCompletionContributor: its pattern of positions inside type parameters.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiTypeParameterList;

public class JavaMemberNameCompletionContributor {
    public static final ElementPattern<PsiElement> INSIDE_TYPE_PARAMS_PATTERN = PlatformPatterns.psiElement().inside(PsiTypeParameterList.class);
}
