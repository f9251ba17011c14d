// Stand-in for the Go plug-in's GoTemplateDefineStatement: a {{define "name"}} action.
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateDefineStatement extends GoTemplateStatement {
    @Nullable GoTemplateStringLiteral getStringLiteral();
}
