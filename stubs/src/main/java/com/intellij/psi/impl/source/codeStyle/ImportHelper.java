// Stand-in for the IntelliJ Platform's ImportHelper: adds an import to a Java file.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.codeStyle.JavaCodeStyleSettings;

public class ImportHelper {
    /**
     * The settings are ignored, unlike the platform's ImportHelper.
     */
    public ImportHelper(JavaCodeStyleSettings settings) {
    }

    public boolean addImport(PsiJavaFile file, PsiClass aClass) {
        return file.importClass(aClass);
    }
}
