/*
 * Shared Swing icons for the plugin UI: one is reused from WebModuleBuilder, and two SVG icons are
 * loaded by IconLoader when the class initializes.
 */
package com.telsaria.ampsbb.frontend;

import com.telsaria.ampintellij.pg.PgKeepClassMembers;
import com.intellij.openapi.module.WebModuleBuilder;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

@SuppressWarnings("UnstableApiUsage")
public class FrontIcons implements PgKeepClassMembers {
    public static final Icon WEB_MODULE = WebModuleBuilder.ICON;
    public static final Icon VS_CODE = load("/icons/vs-code.svg");
    public static final Icon NPM = load("/icons/Npm.svg");

    private static Icon load(String path) {
        // Resolves the resource path through the FrontIcons class.
        return IconLoader.getIcon(path, FrontIcons.class);
    }
}
