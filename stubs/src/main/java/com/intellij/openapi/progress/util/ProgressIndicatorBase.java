// Stand-in for the IntelliJ Platform's ProgressIndicatorBase.
package com.intellij.openapi.progress.util;

public class ProgressIndicatorBase extends AbstractProgressIndicatorBase {
}
