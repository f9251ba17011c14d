// Stand-in for the IntelliJ Platform's ResolveCache: resolves a reference through a resolver (no results are kept between calls).
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

public class ResolveCache {
    private static final ResolveCache INSTANCE = new ResolveCache();

    public static ResolveCache getInstance(Project project) {
        return INSTANCE;
    }

    @FunctionalInterface
    public interface AbstractResolver<TRef extends PsiReference, TResult> {
        TResult resolve(TRef ref, boolean incompleteCode);
    }

    @FunctionalInterface
    public interface PolyVariantResolver<T extends PsiReference> {
        ResolveResult[] resolve(T ref, boolean incompleteCode);
    }

    public <T extends PsiReference> ResolveResult[] resolveWithCaching(T ref, PolyVariantResolver<T> resolver,
                                                                       boolean needToPreventRecursion, boolean incompleteCode) {
        // Nothing is cached and needToPreventRecursion is ignored. The platform's ResolveCache
        // keeps results until the PSI changes and guards against recursive resolving.
        return resolver.resolve(ref, incompleteCode);
    }

    public <TRef extends PsiReference, TResult> TResult resolveWithCaching(TRef ref, AbstractResolver<TRef, TResult> resolver,
                                                                           boolean needToPreventRecursion, boolean incompleteCode) {
        return resolver.resolve(ref, incompleteCode);
    }
}
