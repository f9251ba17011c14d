// Stand-in for the IntelliJ Platform's DefaultChooseByNameItemProvider: matches the model's names against the pattern
// and reports the elements of the matching names that lie in the scope, best matches first.
package com.intellij.ide.util.gotoByName;

import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.MinusculeMatcher;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DefaultChooseByNameItemProvider implements ChooseByNameInScopeItemProvider {
    private final PsiElement context;

    public DefaultChooseByNameItemProvider(@Nullable PsiElement context) {
        this.context = context;
    }

    @Override
    public boolean filterElementsWithWeights(@NotNull ChooseByNameViewModel base, @NotNull FindSymbolParameters parameters,
                                             @NotNull ProgressIndicator indicator,
                                             @NotNull Processor<? super FoundItemDescriptor<?>> consumer) {
        String pattern = base.transformPattern(parameters.getLocalPatternName());
        if (pattern.isEmpty() && !base.canShowListForEmptyPattern()) return true;
        // Only the short pattern is matched; the platform's provider also splits a qualified
        // pattern and matches its qualifier against each element's full name.
        MinusculeMatcher matcher = NameUtil.buildMatcher(pattern).build();
        ChooseByNameModel model = base.getModel();
        List<String> names = new ArrayList<>();
        // The checkbox state is always false, so the libraries flag in the parameters is ignored,
        // unlike in the platform.
        for (String name : model.getNames(false)) {
            if (name != null && matcher.matches(name)) names.add(name);
        }
        names.sort(Comparator.comparingInt(matcher::matchingDegree).reversed());
        GlobalSearchScope scope = parameters.getSearchScope();
        int limit = base.getMaximumListSizeLimit();
        int count = 0;
        for (String name : names) {
            indicator.checkCanceled();
            for (Object element : model.getElementsByName(name, false, pattern)) {
                if (!inScope(element, scope)) continue;
                if (!consumer.process(new FoundItemDescriptor<>(element, matcher.matchingDegree(name)))) return false;
                if (limit > 0 && ++count >= limit) return true;
            }
        }
        return true;
    }

    private static boolean inScope(Object element, GlobalSearchScope scope) {
        if (!(element instanceof PsiElement)) return true;
        PsiFile file = ((PsiElement) element).getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        return virtualFile == null || scope.contains(virtualFile);
    }
}
