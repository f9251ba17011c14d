// Stand-in for the IntelliJ Platform's DbImplUtil: which data sources a file's statements run on.
package com.intellij.database.util;

import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class DbImplUtil {
    private DbImplUtil() {
    }

    /** The data source the file is bound to, or every data source of the project when it is bound to none. */
    public static @NotNull List<DbDataSource> getAppropriateDataSourcesForExec(@NotNull PsiFile file) {
        List<DbDataSource> all = DbPsiFacade.getInstance(file.getProject()).getDataSources();
        VirtualFile virtualFile = file.getVirtualFile();
        String id = virtualFile == null ? null : virtualFile.getUserData(DatabaseEditorHelper.DATA_SOURCE_KEY);
        if (id == null) return all;
        return all.stream().filter(ds -> ds.getUniqueId().equals(id)).toList();
    }
}
