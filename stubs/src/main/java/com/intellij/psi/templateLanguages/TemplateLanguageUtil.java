// Stand-in for the IntelliJ Platform's TemplateLanguageUtil: the template-language file of a file with a template view.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

public final class TemplateLanguageUtil {
    private TemplateLanguageUtil() {
    }

    public static PsiFile getTemplateFile(PsiFile file) {
        FileViewProvider provider = file.getViewProvider();
        if (provider instanceof TemplateLanguageFileViewProvider) {
            return provider.getPsi(((TemplateLanguageFileViewProvider) provider).getBaseLanguage());
        }
        return null;
    }
}
