// Stand-in for the IntelliJ Platform's UsageType: the kind of a usage, by the name the usage view groups it under.
package com.intellij.usages.impl.rules;

import java.util.function.Supplier;

public class UsageType {
    private final Supplier<String> name;

    public UsageType(Supplier<String> name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name.get();
    }
}
