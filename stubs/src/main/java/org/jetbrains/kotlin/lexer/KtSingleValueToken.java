// Stand-in for the Kotlin plug-in's KtSingleValueToken: a token that is always the same text.
package org.jetbrains.kotlin.lexer;

public class KtSingleValueToken extends KtToken {
    private final String value;

    public KtSingleValueToken(String debugName, String value) {
        super(debugName);
        this.value = value;
    }

    public String getValue() { return value; }
}
