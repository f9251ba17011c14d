// Stand-in for the IntelliJ Platform's StepListener: told when a wizard step's state changes.
package com.intellij.ide.wizard;

import java.util.EventListener;

public interface StepListener extends EventListener {
    void stateChanged();
}
