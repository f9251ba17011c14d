// Stand-in for the IntelliJ Platform's JdbcConsoleProvider: attaches consoles to files and runs queries in them.
package com.intellij.database.console;

import com.intellij.database.actions.QueryActionBase;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.script.ScriptModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Consumer;

public final class JdbcConsoleProvider {
    private JdbcConsoleProvider() {
    }

    /** Hands the statement of {@code info} to {@code consumer}: the stand-in has no SQL parser, so the text is one statement. */
    public static void chooseStatements(@NotNull QueryActionBase.Info info, @Nullable Editor editor, boolean all,
                                        @NotNull Consumer<? super ScriptModel> consumer) {
        consumer.accept(new ScriptModel(List.of(new ScriptModel.Statement(info.getText()))));
    }

    /** A console for the file that runs on the session; the file is bound to the session's data source. */
    public static @NotNull JdbcConsole attachConsole(@NotNull Project project, @NotNull DatabaseSession session, @NotNull VirtualFile file) {
        if (session.getDataSource() != null) DatabaseEditorHelper.bind(file, session.getDataSource().getUniqueId());
        JdbcConsole console = new JdbcConsole(session, file);
        file.putUserData(DatabaseEditorHelper.CONSOLE_KEY, console);
        return console;
    }

    public static void doRunQueryInConsole(@NotNull JdbcConsole console, @NotNull QueryActionBase.Info info) {
        console.execute(info.getText());
    }
}
