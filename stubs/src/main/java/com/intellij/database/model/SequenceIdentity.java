// Stand-in for the IntelliJ Platform's sequence identity: the increment of a sequence.
package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

import java.math.BigInteger;

public final class SequenceIdentity {
    private final @Nullable BigInteger increment;

    public SequenceIdentity(@Nullable BigInteger increment) {
        this.increment = increment;
    }

    public @Nullable BigInteger getIncrement() {
        return increment;
    }
}
