// Stand-in for the IntelliJ Platform's ModuleUtil.
package com.intellij.openapi.module;

public class ModuleUtil extends ModuleUtilCore {
}
