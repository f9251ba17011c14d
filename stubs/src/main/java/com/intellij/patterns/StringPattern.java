// Stand-in for the IntelliJ Platform's StringPattern: conditions on a string.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.regex.Pattern;

public class StringPattern extends ObjectPattern<String, StringPattern> {
    protected StringPattern() {
        super(String.class);
    }

    private StringPattern check(String name, java.util.function.Predicate<String> test) {
        return with(new PatternCondition<>(name) {
            @Override
            public boolean accepts(String s, ProcessingContext context) {
                return test.test(s);
            }
        });
    }

    public StringPattern startsWith(String prefix) {
        return check("startsWith", s -> s.startsWith(prefix));
    }

    public StringPattern endsWith(String suffix) {
        return check("endsWith", s -> s.endsWith(suffix));
    }

    public StringPattern contains(String part) {
        return check("contains", s -> s.contains(part));
    }

    public StringPattern matches(String regex) {
        Pattern pattern = Pattern.compile(regex);
        return check("matches", s -> pattern.matcher(s).matches());
    }

    public StringPattern oneOfIgnoreCase(String... values) {
        return check("oneOfIgnoreCase", s -> {
            for (String v : values) if (v.equalsIgnoreCase(s)) return true;
            return false;
        });
    }
}
