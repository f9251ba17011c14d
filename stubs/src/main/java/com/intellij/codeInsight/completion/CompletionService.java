// Stand-in for the IntelliJ Platform's CompletionService: runs the registered completion contributors.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class CompletionService {
    private static final ExtensionPointName<Object> EP_NAME = new ExtensionPointName<>("com.intellij.completion.contributor");

    private CompletionService() {
    }

    public static List<CompletionContributor> getContributors() {
        return getContributors((Language) null);
    }

    /** The contributors registered for the language ("any" for all of them), all with no language given. */
    static List<CompletionContributor> getContributors(Language language) {
        List<CompletionContributor> result = new ArrayList<>();
        try {
            for (Object extension : EP_NAME.getExtensionList()) {
                if (extension instanceof CompletionContributorEP) {
                    String registered = ((CompletionContributorEP) extension).language;
                    if (language == null || registered == null || "any".equals(registered) || language.isKindOf(registered)) {
                        result.add(((CompletionContributorEP) extension).getInstance());
                    }
                } else if (extension instanceof CompletionContributor) {
                    result.add((CompletionContributor) extension);
                }
            }
        } catch (RuntimeException noApplication) {
            // no extensions yet
        }
        return result;
    }

    /** The language completion is asked in: the position's, or its file's where the position has none of its own. */
    private static List<CompletionContributor> getContributors(CompletionParameters parameters) {
        PsiElement position = parameters.getPosition();
        Language language = position == null ? null : position.getLanguage();
        if ((language == null || language == Language.ANY) && position != null && position.getContainingFile() != null) {
            language = position.getContainingFile().getLanguage();
        }
        return getContributors(language);
    }

    static void runContributors(CompletionParameters parameters, CompletionResultSet result, Consumer<? super CompletionResult> consumer) {
        CompletionResultSet forwarding = CompletionResultSet.create(result.getPrefixMatcher(),
                element -> consumer.accept(new CompletionResult(element, result.getPrefixMatcher())));
        for (CompletionContributor contributor : getContributors(parameters)) {
            if (forwarding.isStopped()) break;
            contributor.fillCompletionVariants(parameters, forwarding);
        }
    }

    /** All lookup elements the contributors give for the parameters and prefix. */
    public static List<LookupElement> complete(CompletionParameters parameters, String prefix) {
        List<LookupElement> result = new ArrayList<>();
        CompletionResultSet set = CompletionResultSet.create(new PlainPrefixMatcher(prefix), result::add);
        for (CompletionContributor contributor : getContributors(parameters)) {
            if (set.isStopped()) break;
            contributor.fillCompletionVariants(parameters, set);
        }
        return result;
    }
}
