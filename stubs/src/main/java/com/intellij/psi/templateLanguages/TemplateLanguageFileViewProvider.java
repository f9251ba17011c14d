// Stand-in for the IntelliJ Platform's TemplateLanguageFileViewProvider: a file seen in its template language and its data language.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;

public interface TemplateLanguageFileViewProvider {
    Language getBaseLanguage();

    Language getTemplateDataLanguage();
}
