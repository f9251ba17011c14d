// Stand-in for the Kotlin plug-in's KtKeywordToken: a Kotlin keyword.
package org.jetbrains.kotlin.lexer;

public class KtKeywordToken extends KtSingleValueToken {
    public KtKeywordToken(String value) { super(value, value); }
}
