// Stand-in for the IntelliJ Platform's PlainPrefixMatcher: a lookup string matches when it starts with the prefix.
package com.intellij.codeInsight.completion;

public class PlainPrefixMatcher extends PrefixMatcher {
    private final boolean caseSensitive;

    public PlainPrefixMatcher(String prefix) {
        this(prefix, false);
    }

    public PlainPrefixMatcher(String prefix, boolean caseSensitive) {
        super(prefix);
        this.caseSensitive = caseSensitive;
    }

    /**
     * In this stub the second constructor argument means case sensitivity, and a name matches only
     * from its start. In the platform that argument is prefixMatchesOnly, and by default a name
     * matches when it contains the prefix anywhere, ignoring case.
     */
    @Override
    public boolean prefixMatches(String name) {
        return caseSensitive ? name.startsWith(myPrefix) : name.toLowerCase().startsWith(myPrefix.toLowerCase());
    }

    @Override
    public PrefixMatcher cloneWithPrefix(String prefix) {
        return new PlainPrefixMatcher(prefix, caseSensitive);
    }
}
