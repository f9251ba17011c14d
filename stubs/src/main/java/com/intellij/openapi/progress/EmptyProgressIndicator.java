// Stand-in for the IntelliJ Platform's EmptyProgressIndicator: shows nothing, can still be cancelled.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.AbstractProgressIndicatorBase;

public class EmptyProgressIndicator extends AbstractProgressIndicatorBase {
}
