// Stand-in for the IntelliJ Platform's DbContextMacroBase: live template macros that read the database object an editor works on.
package com.intellij.database.liveTemplates.macros;

import com.intellij.codeInsight.template.macro.MacroBase;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.Key;

import java.lang.ref.SoftReference;

public abstract class DbContextMacroBase extends MacroBase {
    /** The database object a template in the editor works on. */
    public static final Key<SoftReference<DbElement>> DB_CONTEXT_KEY = Key.create("database.template.context");

    protected DbContextMacroBase(String name, String description) {
        super(name, description);
    }
}
