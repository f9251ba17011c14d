// Stand-in for the IntelliJ Platform's NameUtil: name matchers from patterns.
package com.intellij.psi.codeStyle;

import java.util.regex.Pattern;

public final class NameUtil {
    private NameUtil() {
    }

    public enum MatchingCaseSensitivity {
        NONE, FIRST_LETTER, ALL
    }

    public static MatcherBuilder buildMatcher(String pattern) {
        return new MatcherBuilder(pattern);
    }

    public static final class MatcherBuilder {
        private final String pattern;
        private MatchingCaseSensitivity caseSensitivity = MatchingCaseSensitivity.FIRST_LETTER;

        MatcherBuilder(String pattern) {
            this.pattern = pattern;
        }

        public MatcherBuilder withCaseSensitivity(MatchingCaseSensitivity caseSensitivity) {
            this.caseSensitivity = caseSensitivity;
            return this;
        }

        /** A matcher where * stands for any text; the rest must appear in order. */
        public MinusculeMatcher build() {
            StringBuilder regex = new StringBuilder();
            for (String part : pattern.split("\\*", -1)) {
                if (regex.length() > 0) regex.append(".*");
                regex.append(Pattern.quote(part));
            }
            // FIRST_LETTER is treated like NONE here, so the first letter's case is ignored,
            // unlike the platform, where it must match.
            int flags = caseSensitivity == MatchingCaseSensitivity.ALL ? 0 : Pattern.CASE_INSENSITIVE;
            // The pattern must appear as plain text apart from its * wildcards, so camel-hump
            // abbreviations that the platform accepts do not match here.
            Pattern compiled = Pattern.compile(".*" + regex + ".*", flags | Pattern.DOTALL);
            String plain = pattern.replace("*", "");
            return new MinusculeMatcher() {
                @Override
                public boolean matches(String name) {
                    return compiled.matcher(name).matches();
                }

                @Override
                public int matchingDegree(String name) {
                    if (!matches(name)) return Integer.MIN_VALUE;
                    int index = name.toLowerCase().indexOf(plain.toLowerCase());
                    return index < 0 ? 0 : 1000 - index;
                }

                @Override
                public String getPattern() {
                    return pattern;
                }
            };
        }
    }
}
