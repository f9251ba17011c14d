// Stand-in for the Terraform plug-in's TerraformFileType: files ending in .tf.
package org.intellij.terraform.config;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class TerraformFileType extends LanguageFileType {
    public static final TerraformFileType INSTANCE = new TerraformFileType();

    private TerraformFileType() {
        super(TerraformLanguage.INSTANCE);
    }

    @Override
    public @NotNull String getName() {
        return "Terraform";
    }

    @Override
    public @NotNull String getDescription() {
        return "Terraform configuration";
    }

    @Override
    public @NotNull String getDefaultExtension() {
        return "tf";
    }

    @Override
    public Icon getIcon() {
        // No icon in this stub; the plug-in's file type has a Terraform icon.
        return null;
    }
}
