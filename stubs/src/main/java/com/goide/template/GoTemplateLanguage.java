// Stand-in for the Go plug-in's GoTemplateLanguage: Go text/template files.
package com.goide.template;

import com.intellij.lang.Language;

public final class GoTemplateLanguage extends Language {
    public static final GoTemplateLanguage INSTANCE = new GoTemplateLanguage();

    private GoTemplateLanguage() {
        super("GoTemplate");
    }
}
