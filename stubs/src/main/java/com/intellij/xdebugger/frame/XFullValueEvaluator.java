// Stand-in for the IntelliJ Platform's XFullValueEvaluator: computes the full text of a long value.
package com.intellij.xdebugger.frame;

public abstract class XFullValueEvaluator {
}
