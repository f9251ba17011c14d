// Stand-in for the IntelliJ Platform's AlreadyDisposedException: a service asked of a disposed owner.
package com.intellij.serviceContainer;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.CancellationException;

public class AlreadyDisposedException extends CancellationException {
    public AlreadyDisposedException(@NotNull String message) {
        super(message);
    }
}
