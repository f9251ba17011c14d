// Stand-in for the Kotlin plug-in's KtModifierKeywordToken: a keyword that modifies a declaration.
package org.jetbrains.kotlin.lexer;

public class KtModifierKeywordToken extends KtKeywordToken {
    public KtModifierKeywordToken(String value) { super(value); }
}
