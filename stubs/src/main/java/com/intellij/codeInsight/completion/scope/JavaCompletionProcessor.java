// Stand-in for the IntelliJ Platform's JavaCompletionProcessor: keeps the declarations of a scope walk that the filter accepts, one per name.
package com.intellij.codeInsight.completion.scope;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JavaCompletionProcessor implements PsiScopeProcessor {
    private final PsiElement element;
    private final ElementFilter filter;
    /**
     * Kept but never read, so this stub makes no access check and no static-context filtering,
     * unlike the platform processor.
     */
    private final Options options;
    private final Condition<? super String> nameCondition;
    private final List<CompletionElement> results = new ArrayList<>();
    private final Set<String> names = new HashSet<>();

    public JavaCompletionProcessor(PsiElement element, ElementFilter filter, Options options, Condition<? super String> nameCondition) {
        this.element = element;
        this.filter = filter;
        this.options = options;
        this.nameCondition = nameCondition;
    }

    @Override
    public boolean execute(PsiElement declaration, ResolveState state) {
        if (!(declaration instanceof PsiNamedElement)) return true;
        String name = ((PsiNamedElement) declaration).getName();
        if (name == null || !nameCondition.value(name) || !filter.isAcceptable(declaration, element)) return true;
        // Keeps only the first declaration of each name, so overloaded methods collapse into one,
        // and the substitutor is always EMPTY. The platform takes the substitutor from the resolve
        // state.
        if (names.add(name)) results.add(new CompletionElement(declaration, PsiSubstitutor.EMPTY));
        return true;
    }

    public Collection<CompletionElement> getResults() {
        return results;
    }

    public static final class Options {
        public static final Options DEFAULT_OPTIONS = new Options(true, true, false);

        private final boolean checkAccess;
        private final boolean filterStaticAfterInstance;
        private final boolean showInstanceInStaticContext;

        private Options(boolean checkAccess, boolean filterStaticAfterInstance, boolean showInstanceInStaticContext) {
            this.checkAccess = checkAccess;
            this.filterStaticAfterInstance = filterStaticAfterInstance;
            this.showInstanceInStaticContext = showInstanceInStaticContext;
        }

        public Options withCheckAccess(boolean value) {
            return new Options(value, filterStaticAfterInstance, showInstanceInStaticContext);
        }

        public Options withFilterStaticAfterInstance(boolean value) {
            return new Options(checkAccess, value, showInstanceInStaticContext);
        }

        public Options withShowInstanceInStaticContext(boolean value) {
            return new Options(checkAccess, filterStaticAfterInstance, value);
        }
    }
}
