// Stand-in for the IntelliJ Platform's SqlFile: a file of SQL in some dialect.
package com.intellij.sql.psi;

import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface SqlFile extends PsiFile {
    /** The SQL dialect the file is written in. */
    @NotNull Language getSqlLanguage();
}
