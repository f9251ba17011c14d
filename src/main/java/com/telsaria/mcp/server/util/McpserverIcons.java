/*
 * Holds status icons as static constants loaded once when the class initializes, plus a nested set
 * taken from the expui icon folder; every icon goes through the shared load helper.
 */
package com.telsaria.mcp.server.util;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class McpserverIcons {
  /**
   * Looks the SVG path up through this class's class loader; cacheKey and flags pass unchanged to
   * the icon manager.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, McpserverIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final @NotNull Icon StatusDisabled = load("icons/statusDisabled.svg", -1854758088, 2);
  public static final @NotNull Icon StatusEnabled = load("icons/statusEnabled.svg", 1900690067, 0);

  public static final class Expui {
    public static final @NotNull Icon StatusDisabled = load("icons/expui/statusDisabled.svg", -456172083, 2);
    public static final @NotNull Icon StatusEnabled = load("icons/expui/statusEnabled.svg", 1099037481, 2);
  }
}
