// Stand-in for the Go plug-in's GoTemplateElseStatement: an {{else}} action.
package com.goide.template.psi;


public interface GoTemplateElseStatement extends GoTemplateStatement {
}
