// Stand-in for the IntelliJ Platform's MavenArtifactUtil: reads a plug-in's descriptor from its jar in the local repository.
package org.jetbrains.idea.maven.utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.model.MavenId;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class MavenArtifactUtil {
    private MavenArtifactUtil() {
    }

    /** Null when the plug-in's jar is not in the repository or has no readable META-INF/maven/plugin.xml. */
    public static @Nullable MavenPluginInfo readPluginInfo(@NotNull Path localRepository, @NotNull MavenId mavenId) {
        String groupId = mavenId.getGroupId() == null ? "org.apache.maven.plugins" : mavenId.getGroupId();
        String artifactId = mavenId.getArtifactId();
        String version = mavenId.getVersion();
        if (artifactId == null) return null;
        File artifactDir = localRepository.resolve(groupId.replace('.', '/')).resolve(artifactId).toFile();
        if (version == null) {
            String[] versions = artifactDir.list();
            if (versions == null || versions.length == 0) return null;
            java.util.Arrays.sort(versions);
            version = versions[versions.length - 1];
        }
        File jar = new File(artifactDir, version + "/" + artifactId + "-" + version + ".jar");
        if (!jar.isFile()) return null;
        try (ZipFile zip = new ZipFile(jar)) {
            ZipEntry entry = zip.getEntry("META-INF/maven/plugin.xml");
            if (entry == null) return null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root;
            try (InputStream in = zip.getInputStream(entry)) {
                root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            }
            String prefix = null;
            List<String> goals = new ArrayList<>();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (!(node instanceof Element element)) continue;
                if (element.getTagName().equals("goalPrefix")) prefix = element.getTextContent().trim();
                if (!element.getTagName().equals("mojos")) continue;
                NodeList mojos = element.getElementsByTagName("mojo");
                for (int i = 0; i < mojos.getLength(); i++) {
                    for (Node c = mojos.item(i).getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element goal && goal.getTagName().equals("goal")) goals.add(goal.getTextContent().trim());
                    }
                }
            }
            return new MavenPluginInfo(prefix, goals);
        } catch (Exception e) {
            return null;
        }
    }
}
