// Stand-in for the IntelliJ Platform's Injection: a language to inject with prefix and suffix.
package com.intellij.lang.injection.general;

import com.intellij.lang.Language;

public interface Injection {
    String getInjectedLanguageId();

    Language getInjectedLanguage();

    String getPrefix();

    String getSuffix();

    String getSupportId();
}
