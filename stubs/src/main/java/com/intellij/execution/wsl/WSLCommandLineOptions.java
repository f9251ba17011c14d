// Stand-in for the IntelliJ Platform's WSLCommandLineOptions: how a command is run inside a WSL distribution.
package com.intellij.execution.wsl;

import org.jetbrains.annotations.NotNull;

public class WSLCommandLineOptions {
    private boolean myExecuteCommandInShell = true;
    private boolean myPassEnvVarsUsingInterop;

    public boolean isExecuteCommandInShell() { return myExecuteCommandInShell; }

    public @NotNull WSLCommandLineOptions setExecuteCommandInShell(boolean value) {
        myExecuteCommandInShell = value;
        return this;
    }

    public boolean isPassEnvVarsUsingInterop() { return myPassEnvVarsUsingInterop; }

    public @NotNull WSLCommandLineOptions setPassEnvVarsUsingInterop(boolean value) {
        myPassEnvVarsUsingInterop = value;
        return this;
    }
}
