// Stand-in for the IntelliJ Gradle plug-in's GradleIcons: blank placeholders where the host has its images.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class GradleIcons {
    public static final Icon Gradle = IconLoader.getIcon("/icons/gradle.svg", GradleIcons.class);

    private GradleIcons() {
    }
}
