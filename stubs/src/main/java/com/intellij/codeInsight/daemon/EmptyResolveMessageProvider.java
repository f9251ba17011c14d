// Stand-in for the IntelliJ Platform's EmptyResolveMessageProvider: the message shown when a reference does not resolve.
package com.intellij.codeInsight.daemon;

public interface EmptyResolveMessageProvider {
    String getUnresolvedMessagePattern();
}
