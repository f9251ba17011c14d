// Stand-in for the IntelliJ Platform's JavaLexer: whether a word is a Java keyword at a language level.
package com.intellij.lang.java.lexer;

import com.intellij.pom.java.LanguageLevel;

import java.util.Set;

public final class JavaLexer {
    private static final Set<String> KEYWORDS = Set.of("abstract", "assert", "boolean", "break", "byte", "case", "catch", "char",
            "class", "const", "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float", "for",
            "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native", "new", "package", "private",
            "protected", "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized", "this", "throw",
            "throws", "transient", "try", "void", "volatile", "while", "true", "false", "null");

    private JavaLexer() {
    }

    public static boolean isKeyword(String id, LanguageLevel level) {
        // Unlike the platform's lexer, which asks for levels 1.4 and 1.5, this treats assert and
        // enum as keywords at every level.
        return KEYWORDS.contains(id) || "_".equals(id) && level.isAtLeast(LanguageLevel.JDK_1_8);
    }

    public static boolean isSoftKeyword(CharSequence id, LanguageLevel level) {
        String s = id.toString();
        // Only record is checked against the level here, unlike the platform's lexer.
        return s.equals("var") || s.equals("record") && level.isAtLeast(LanguageLevel.JDK_16) || s.equals("yield")
                || s.equals("sealed") || s.equals("permits") || s.equals("non-sealed");
    }
}
