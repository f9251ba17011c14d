// Stand-in for the IntelliJ Platform's ToolWindowId: ids of the host's own tool windows.
package com.intellij.openapi.wm;

public interface ToolWindowId {
    String PROJECT_VIEW = "Project";
    String RUN = "Run";
    String DEBUG = "Debug";
    String SERVICES = "Services";
}
