// Stand-in for the IntelliJ Platform's CompletionService: runs the registered completion contributors.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class CompletionService {
    private static final ExtensionPointName<Object> EP_NAME = new ExtensionPointName<>("com.intellij.completion.contributor");

    private CompletionService() {
    }

    public static List<CompletionContributor> getContributors() {
        List<CompletionContributor> result = new ArrayList<>();
        try {
            for (Object extension : EP_NAME.getExtensionList()) {
                if (extension instanceof CompletionContributorEP) result.add(((CompletionContributorEP) extension).getInstance());
                else if (extension instanceof CompletionContributor) result.add((CompletionContributor) extension);
            }
        } catch (RuntimeException noApplication) {
            // no extensions yet
        }
        return result;
    }

    static void runContributors(CompletionParameters parameters, CompletionResultSet result, Consumer<? super CompletionResult> consumer) {
        CompletionResultSet forwarding = CompletionResultSet.create(result.getPrefixMatcher(),
                element -> consumer.accept(new CompletionResult(element, result.getPrefixMatcher())));
        for (CompletionContributor contributor : getContributors()) {
            if (forwarding.isStopped()) break;
            contributor.fillCompletionVariants(parameters, forwarding);
        }
    }

    /** All lookup elements the contributors give for the parameters and prefix. */
    public static List<LookupElement> complete(CompletionParameters parameters, String prefix) {
        List<LookupElement> result = new ArrayList<>();
        CompletionResultSet set = CompletionResultSet.create(new PlainPrefixMatcher(prefix), result::add);
        for (CompletionContributor contributor : getContributors()) {
            if (set.isStopped()) break;
            contributor.fillCompletionVariants(parameters, set);
        }
        return result;
    }
}
