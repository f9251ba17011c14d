// Stand-in for the IntelliJ Platform's ToolbarLayoutStrategy: how a toolbar lays out its buttons.
package com.intellij.openapi.actionSystem.toolbarLayout;

/**
 * These constants are empty and lay nothing out, unlike the platform's strategies.
 */
public interface ToolbarLayoutStrategy {
    ToolbarLayoutStrategy WRAP_STRATEGY = new ToolbarLayoutStrategy() {
    };
    ToolbarLayoutStrategy NOWRAP_STRATEGY = new ToolbarLayoutStrategy() {
    };
    ToolbarLayoutStrategy AUTOLAYOUT_STRATEGY = new ToolbarLayoutStrategy() {
    };
}
