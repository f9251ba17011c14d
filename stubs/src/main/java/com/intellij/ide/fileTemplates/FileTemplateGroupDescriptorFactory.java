// Stand-in for the IntelliJ Platform's FileTemplateGroupDescriptorFactory: a plug-in's group of templates.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface FileTemplateGroupDescriptorFactory {
    ExtensionPointName<FileTemplateGroupDescriptorFactory> EXTENSION_POINT_NAME =
            ExtensionPointName.create("com.intellij.fileTemplateGroup");

    FileTemplateGroupDescriptor getFileTemplatesDescriptor();
}
