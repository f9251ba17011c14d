// Stand-in for the IntelliJ Platform's SqlIntroduceTableAliasIntention: offered in SQL files open in an editor.
package com.intellij.sql.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.sql.psi.SqlFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlIntroduceTableAliasIntention {
    public SqlIntroduceTableAliasIntention(boolean inline) {
    }

    /** Whether a SQL file is open in an editor (the stand-in has no SQL syntax tree to look for a table in). */
    public boolean isAvailable(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) {
        return editor != null && file instanceof SqlFile;
    }
}
