// Stand-in for the IntelliJ Platform's ExecutionConsole: the component that shows a run.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface ExecutionConsole extends Disposable {
    @NotNull JComponent getComponent();

    JComponent getPreferredFocusableComponent();
}
