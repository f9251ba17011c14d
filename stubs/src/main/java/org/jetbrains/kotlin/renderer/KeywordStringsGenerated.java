// Stand-in for the Kotlin plug-in's KeywordStringsGenerated: the hard keywords of the Kotlin language.
package org.jetbrains.kotlin.renderer;

import java.util.Set;

public final class KeywordStringsGenerated {
    private KeywordStringsGenerated() {}

    public static final Set<String> KEYWORDS = Set.of(
        "package", "as", "typealias", "class", "this", "super", "val", "var", "fun", "for", "null", "true", "false",
        "is", "in", "throw", "return", "break", "continue", "object", "if", "try", "else", "while", "do", "when",
        "interface", "typeof");
}
