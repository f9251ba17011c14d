// Stand-in for the Kotlin plug-in's KotlinLanguage: the Kotlin language as the host registers it.
package org.jetbrains.kotlin.idea;

import com.intellij.lang.Language;

public final class KotlinLanguage extends Language {
    public static final KotlinLanguage INSTANCE = new KotlinLanguage();
    public static final String NAME = "Kotlin";

    private KotlinLanguage() { super("kotlin"); }

    @Override public String getDisplayName() { return NAME; }
}
