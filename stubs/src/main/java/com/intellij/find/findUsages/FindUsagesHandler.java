// Stand-in for the IntelliJ Platform's FindUsagesHandler: finds the usages of an element through reference search.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

public class FindUsagesHandler {
    private final PsiElement element;

    public FindUsagesHandler(PsiElement element) {
        this.element = element;
    }

    public PsiElement getPsiElement() {
        return element;
    }

    public boolean processElementUsages(PsiElement element, Processor<? super UsageInfo> processor, FindUsagesOptions options) {
        // Unlike the platform's base handler, always searches through the Java helper.
        return JavaFindUsagesHelper.processElementUsages(element, options, processor);
    }
}
