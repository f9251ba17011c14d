// Stand-in for the Kotlin plug-in's KotlinFileType: the file type of .kt files.
package org.jetbrains.kotlin.idea;

import com.intellij.openapi.fileTypes.LanguageFileType;
import javax.swing.Icon;

public final class KotlinFileType extends LanguageFileType {
    public static final KotlinFileType INSTANCE = new KotlinFileType();
    public static final String EXTENSION = "kt";

    private KotlinFileType() { super(KotlinLanguage.INSTANCE); }

    @Override public String getName() { return KotlinLanguage.NAME; }
    @Override public String getDescription() { return "Kotlin"; }
    @Override public String getDefaultExtension() { return EXTENSION; }
    /**
     * No icon in this stub, while the real Kotlin file type shows the Kotlin file icon.
     */
    @Override public Icon getIcon() { return null; }
}
