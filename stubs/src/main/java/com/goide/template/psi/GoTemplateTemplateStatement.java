// Stand-in for the Go plug-in's GoTemplateTemplateStatement: a {{template "name"}} action.
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateTemplateStatement extends GoTemplateStatement {
    @Nullable GoTemplateStringLiteral getStringLiteral();
}
