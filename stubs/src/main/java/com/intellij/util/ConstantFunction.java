// Stand-in for the IntelliJ Platform's ConstantFunction: gives the same value for every argument.
package com.intellij.util;

public class ConstantFunction<Param, Result> implements Function<Param, Result> {
    private final Result value;

    public ConstantFunction(Result value) {
        this.value = value;
    }

    @Override
    public Result fun(Param param) {
        return value;
    }
}
