// Stand-in for the IntelliJ Platform's CompletionResultSet: collects the lookup elements that match the prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.List;
import java.util.function.Consumer;

public abstract class CompletionResultSet implements Consumer<LookupElement> {
    private final PrefixMatcher prefixMatcher;
    protected final Consumer<? super LookupElement> consumer;
    private boolean stopped;

    protected CompletionResultSet(PrefixMatcher prefixMatcher, Consumer<? super LookupElement> consumer) {
        this.prefixMatcher = prefixMatcher;
        this.consumer = consumer;
    }

    /** A result set over a consumer (the list the completion stand-in fills). */
    public static CompletionResultSet create(PrefixMatcher matcher, Consumer<? super LookupElement> consumer) {
        return new Plain(matcher, consumer);
    }

    @Override
    public void accept(LookupElement element) {
        addElement(element);
    }

    public void addElement(LookupElement element) {
        if (element != null && prefixMatcher.prefixMatches(element)) consumer.accept(element);
    }

    public void addAllElements(Iterable<? extends LookupElement> elements) {
        for (LookupElement element : elements) addElement(element);
    }

    /** Opens a batch of additions (elements are passed on at once, so there is nothing to hold back). */
    public void startBatch() {
    }

    /** Closes a batch opened by startBatch. */
    public void endBatch() {
    }

    public PrefixMatcher getPrefixMatcher() {
        return prefixMatcher;
    }

    public abstract CompletionResultSet withPrefixMatcher(PrefixMatcher matcher);

    public CompletionResultSet withPrefixMatcher(String prefix) {
        return withPrefixMatcher(prefixMatcher.cloneWithPrefix(prefix));
    }

    public CompletionResultSet caseInsensitive() {
        return withPrefixMatcher(new PlainPrefixMatcher(prefixMatcher.getPrefix(), false));
    }

    public void stopHere() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Nothing is registered here, so a prefix change never restarts completion. The platform
     * restarts it when the condition matches.
     */
    public void restartCompletionOnPrefixChange(com.intellij.patterns.ElementPattern<String> prefixCondition) {
    }

    public void restartCompletionOnAnyPrefixChange() {
    }

    /**
     * The text is dropped, whereas the platform shows it in the lookup.
     */
    public void addLookupAdvertisement(String text) {
    }

    public void runRemainingContributors(CompletionParameters parameters, Consumer<? super CompletionResult> consumer) {
        CompletionService.runContributors(parameters, this, consumer);
    }

    public void runRemainingContributors(CompletionParameters parameters, Consumer<? super CompletionResult> consumer, boolean stop) {
        runRemainingContributors(parameters, consumer);
        if (stop) stopHere();
    }

    /** Hands on a result another contributor gave, as that contributor matched it. */
    public void passResult(CompletionResult result) {
        if (result != null && result.getLookupElement() != null) consumer.accept(result.getLookupElement());
    }

    private static final class Plain extends CompletionResultSet {
        Plain(PrefixMatcher matcher, Consumer<? super LookupElement> consumer) {
            super(matcher, consumer);
        }

        @Override
        public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
            return new Plain(matcher, consumer);
        }
    }

}
