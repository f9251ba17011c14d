/*
 * Maps each supported source language to its display name, file extension, platform language ID
 * and source-root folder name, and resolves a constant back from a platform Language, a PSI
 * element or an extension. Lookups return null when nothing matches, so callers must handle
 * unsupported languages.
 */
package com.telsaria.ampjpb.model;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;

import one.util.streamex.StreamEx;

public enum SourceLanguage {
    GROOVY("Groovy", "groovy", "Groovy", "groovy"),
    JAVA("Java", "java", "JAVA", "java"),
    KOTLIN("Kotlin", "kt", "kotlin", "kotlin");

    private final String ext;
    private final String name;
    private final String languageName;
    private final String sourceRoot;

    SourceLanguage(String name, String ext, String languageName, String sourceRoot) {
        this.ext = ext;
        this.name = name;
        this.languageName = languageName;
        this.sourceRoot = sourceRoot;
    }

    /**
     * Compares the language ID exactly with languageName, so the Java constant matches the ID
     * "JAVA" while Kotlin matches "kotlin"; any other language gives null.
     */
    public static SourceLanguage from(Language language) {
        return StreamEx.of(values())
                .findFirst(sourceLanguage -> language.getID().equals(sourceLanguage.languageName))
                .orElse(null);
    }

    public static SourceLanguage from(PsiElement psiElement) {
        return from(psiElement.getLanguage());
    }

    public String getExt() {
        return ext;
    }

    public String getName() {
        return name;
    }

    public String getLanguageName() {
        return languageName;
    }

    /**
     * Looked up in the platform registry on each call, and null when no language with that ID is
     * registered.
     */
    public Language getLanguage() {
        return Language.findLanguageByID(languageName);
    }

    public String getSourceRoot() {
        return sourceRoot;
    }

    @Override
    public String toString() {
        return name;
    }

    public static SourceLanguage fromExt(String ext) {
        for (SourceLanguage st : values()) {
            if (st.ext.equals(ext))
                return st;
        }
        return null;
    }

    /**
     * Extensions come back in declaration order: groovy, java, kt.
     */
    public static String[] allExtensions() {
        return StreamEx.of(values()).map(sourceLanguage -> sourceLanguage.ext)
                .toArray(String[]::new);
    }
}
