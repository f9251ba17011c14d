// Stand-in for the IntelliJ Platform's ModuleBasedConfigurationOptions: options naming the module to run in.
package com.intellij.execution.configurations;

public class ModuleBasedConfigurationOptions extends LocatableRunConfigurationOptions {
    private String module;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
