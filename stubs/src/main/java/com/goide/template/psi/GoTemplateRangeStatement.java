// Stand-in for the Go plug-in's GoTemplateRangeStatement: a {{range}} action.
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateRangeStatement extends GoTemplateStatement {
    @Nullable GoTemplatePipeline getPipeline();

    @Nullable GoTemplateRangeVarDeclaration getRangeVarDeclaration();
}
