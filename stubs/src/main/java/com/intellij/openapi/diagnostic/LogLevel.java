// Stand-in for the IntelliJ Platform's LogLevel.
package com.intellij.openapi.diagnostic;

public enum LogLevel {
    OFF, ERROR, WARNING, INFO, DEBUG, TRACE, ALL
}
