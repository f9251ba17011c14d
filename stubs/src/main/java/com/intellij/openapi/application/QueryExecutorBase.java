// Stand-in for the IntelliJ Platform's QueryExecutorBase: a searcher, run in a read action where asked.
package com.intellij.openapi.application;

import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import org.jetbrains.annotations.NotNull;

public abstract class QueryExecutorBase<Result, Params> implements QueryExecutor<Result, Params> {
    private final boolean requireReadAction;

    protected QueryExecutorBase(boolean requireReadAction) {
        this.requireReadAction = requireReadAction;
    }

    protected QueryExecutorBase() {
        this(false);
    }

    @Override
    public final boolean execute(@NotNull Params queryParameters, @NotNull Processor<? super Result> consumer) {
        boolean[] going = {true};
        Processor<Result> wrapper = r -> {
            if (!going[0]) return false;
            if (!consumer.process(r)) going[0] = false;
            return going[0];
        };
        if (requireReadAction) ReadAction.run(() -> processQuery(queryParameters, wrapper));
        else processQuery(queryParameters, wrapper);
        return going[0];
    }

    public abstract void processQuery(@NotNull Params queryParameters, @NotNull Processor<? super Result> consumer);
}
