// Stand-in for the IntelliJ Platform's Result: the value of a template expression.
package com.intellij.codeInsight.template;

public interface Result {
    String toString();
}
