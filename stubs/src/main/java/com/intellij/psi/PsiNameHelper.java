// Stand-in for the IntelliJ Platform's PsiNameHelper: Java identifiers and qualified names.
package com.intellij.psi;

import com.intellij.lang.java.lexer.JavaLexer;
import com.intellij.openapi.project.Project;
import com.intellij.pom.java.LanguageLevel;

public class PsiNameHelper {
    private static final PsiNameHelper INSTANCE = new PsiNameHelper();

    /**
     * Ignores the project and returns one shared helper that judges keywords at the highest
     * language level; the platform's helper is per project and follows that project's language
     * level.
     */
    public static PsiNameHelper getInstance(Project project) {
        return INSTANCE;
    }

    public boolean isIdentifier(String text) {
        if (text == null || text.isEmpty() || !Character.isJavaIdentifierStart(text.charAt(0))) return false;
        for (int i = 1; i < text.length(); i++) {
            if (!Character.isJavaIdentifierPart(text.charAt(i))) return false;
        }
        return !JavaLexer.isKeyword(text, LanguageLevel.HIGHEST);
    }

    public boolean isKeyword(String text) {
        return JavaLexer.isKeyword(text, LanguageLevel.HIGHEST);
    }

    public boolean isQualifiedName(String text) {
        if (text == null || text.isEmpty()) return false;
        for (String part : text.split("\\.", -1)) {
            if (!isIdentifier(part)) return false;
        }
        return true;
    }

    public static boolean isSubpackageOf(String subpackageName, String packageName) {
        return subpackageName.equals(packageName) || packageName.isEmpty() || subpackageName.startsWith(packageName + ".");
    }

    public static String getShortClassName(String referenceText) {
        int lt = referenceText.indexOf('<');
        String raw = lt < 0 ? referenceText : referenceText.substring(0, lt);
        return raw.substring(raw.lastIndexOf('.') + 1);
    }
}
