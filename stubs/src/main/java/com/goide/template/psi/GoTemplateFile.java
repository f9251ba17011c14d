// Stand-in for the Go plug-in's GoTemplateFile: a Go template file.
package com.goide.template.psi;

import com.intellij.psi.PsiFile;

public interface GoTemplateFile extends PsiFile {
}
