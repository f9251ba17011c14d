// Stand-in for the IntelliJ Platform's ScriptModel: the statements chosen to run.
package com.intellij.database.script;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class ScriptModel {
    private final List<Statement> statements;

    public ScriptModel(@NotNull List<Statement> statements) {
        this.statements = List.copyOf(statements);
    }

    public @NotNull List<Statement> statements() {
        return statements;
    }

    /** Values given for the parameters of statements: none, the stand-in runs statements as they stand. */
    public static final class PStorage {
        public static @NotNull PStorage newStorage() {
            return new PStorage();
        }
    }

    /** One statement of a script, as its text. */
    public static final class Statement {
        private final @NotNull String text;

        public Statement(@NotNull String text) {
            this.text = text;
        }

        /** The text sent to the database; parameters are passed as they stand. */
        public @NotNull String consoleQuery(@NotNull PStorage storage, @NotNull Condition<? super String> skipParameter) {
            return text;
        }
    }
}
