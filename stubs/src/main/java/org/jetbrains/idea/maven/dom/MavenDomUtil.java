// Stand-in for the IntelliJ Maven plug-in's MavenDomUtil: the DOM model of a pom.xml (its file description is registered on first use).
package org.jetbrains.idea.maven.dom;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomFileDescription;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;

public final class MavenDomUtil {
    private static volatile boolean ourRegistered;

    private MavenDomUtil() {}

    /** The pom's DOM root, or null when the file is no XML file with a <project> root. */
    public static @Nullable MavenDomProjectModel getMavenDomProjectModel(@NotNull Project project, @NotNull VirtualFile file) {
        registerDescription();
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        if (!(psiFile instanceof XmlFile xmlFile)) return null;
        DomFileElement<MavenDomProjectModel> element = DomManager.getDomManager(project).getFileElement(xmlFile, MavenDomProjectModel.class);
        return element == null ? null : element.getRootElement();
    }

    private static synchronized void registerDescription() {
        if (ourRegistered) return;
        ourRegistered = true;
        // The file description is registered here on the first call, while the IntelliJ Maven
        // plug-in declares its pom description as an extension in its plugin.xml, so in this stub
        // nothing is known about pom DOMs before this method runs.
        DomFileDescription.EP_NAME.getPoint().registerExtension(new DomFileDescription<>(MavenDomProjectModel.class, "project") {
            @Override public boolean isMyFile(@NotNull XmlFile file, @Nullable Module module) {
                return file.getName().endsWith(".xml") && super.isMyFile(file, module);
            }
        });
    }
}
