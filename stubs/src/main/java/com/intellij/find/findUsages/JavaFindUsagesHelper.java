// Stand-in for the IntelliJ Platform's JavaFindUsagesHelper: reports the references to an element in the options' scope.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiImportStatementBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

public final class JavaFindUsagesHelper {
    private JavaFindUsagesHelper() {
    }

    public static boolean processElementUsages(PsiElement element, FindUsagesOptions options, Processor<? super UsageInfo> processor) {
        if (!options.isUsages) return true;
        boolean skipImports = options instanceof JavaFindUsagesOptions && ((JavaFindUsagesOptions) options).isSkipImportStatements;
        // Only a plain reference search; the platform's helper applies the class and method
        // options' inheritance and member flags.
        return ReferencesSearch.search(element, options.searchScope).forEach((Processor<PsiReference>) reference -> {
            if (skipImports && PsiTreeUtil.getParentOfType(reference.getElement(), PsiImportStatementBase.class) != null) return true;
            return processor.process(new UsageInfo(reference));
        });
    }
}
