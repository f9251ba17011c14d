// Stand-in for the IntelliJ Maven plug-in's MavenIcons: blank placeholders where the host has its images.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class MavenIcons {
    public static final Icon ExecuteMavenGoal = IconLoader.getIcon("/icons/executeMavenGoal.svg", MavenIcons.class);

    private MavenIcons() {
    }
}
