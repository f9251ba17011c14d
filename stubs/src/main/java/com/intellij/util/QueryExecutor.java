// Stand-in for the IntelliJ Platform's QueryExecutor: a searcher that feeds results for given parameters.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface QueryExecutor<Result, Param> {
    boolean execute(@NotNull Param queryParameters, @NotNull Processor<? super Result> consumer);
}
