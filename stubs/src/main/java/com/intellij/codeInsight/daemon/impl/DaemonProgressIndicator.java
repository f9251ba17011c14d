// Stand-in for the IntelliJ Platform's DaemonProgressIndicator: the progress of one highlighting run.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class DaemonProgressIndicator extends ProgressIndicatorBase {
}
