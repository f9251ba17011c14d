// Stand-in for the IntelliJ Platform's TemplateLanguage: marks a language whose files embed another (data) language.
package com.intellij.psi.templateLanguages;

public interface TemplateLanguage {
}
