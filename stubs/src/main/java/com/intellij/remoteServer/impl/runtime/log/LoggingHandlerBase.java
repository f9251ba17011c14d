// Stand-in for the IntelliJ Platform's remote servers LoggingHandlerBase: a log shown in a component, disposed with its owner.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public abstract class LoggingHandlerBase implements Disposable {
    private final String myPresentableName;

    protected LoggingHandlerBase(@NotNull String presentableName) { myPresentableName = presentableName; }

    public @NotNull String getPresentableName() { return myPresentableName; }

    public abstract @NotNull JComponent getComponent();

    @Override public void dispose() {}
}
