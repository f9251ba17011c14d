// Stand-in for the IntelliJ Platform's JpqlLanguage: the JPA query language.
package com.intellij.jpa.ql;

import com.intellij.lang.Language;

public final class JpqlLanguage extends Language {
    public static final JpqlLanguage JPQL = new JpqlLanguage();

    private JpqlLanguage() {
        super("JPQL");
    }
}
