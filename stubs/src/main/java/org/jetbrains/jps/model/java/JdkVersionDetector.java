// Stand-in for the JPS model's JdkVersionDetector: a JDK's version and vendor, read from the "release" file in its home.
package org.jetbrains.jps.model.java;

import com.intellij.util.lang.JavaVersion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class JdkVersionDetector {
    private static final JdkVersionDetector INSTANCE = new JdkVersionDetector();

    public enum Variant { Oracle, Temurin, Corretto, Liberica, Zulu, GraalVM, SapMachine, Microsoft, Unknown }

    public static final class JdkVersionInfo {
        public final @NotNull JavaVersion version;
        public final @NotNull Variant variant;

        public JdkVersionInfo(@NotNull JavaVersion version, @NotNull Variant variant) {
            this.version = version;
            this.variant = variant;
        }
    }

    public static @NotNull JdkVersionDetector getInstance() { return INSTANCE; }

    /** From JAVA_VERSION and IMPLEMENTOR of <home>/release; null when there is no such file or no version in it. */
    public @Nullable JdkVersionInfo detectJdkVersionInfo(@NotNull String homePath) {
        Path release = Path.of(homePath, "release");
        // A home with no release file gives null in this stub, unlike the platform's detector,
        // which then runs the JDK's java executable to read its version.
        if (!Files.isRegularFile(release)) return null;
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(release)) {
            properties.load(reader);
        } catch (IOException e) {
            return null;
        }
        JavaVersion version = JavaVersion.tryParse(unquote(properties.getProperty("JAVA_VERSION")));
        if (version == null) return null;
        String implementor = unquote(properties.getProperty("IMPLEMENTOR"));
        String text = (implementor == null ? "" : implementor) + " " + unquote(properties.getProperty("IMPLEMENTOR_VERSION"));
        Variant variant = text.contains("Adoptium") || text.contains("Temurin") ? Variant.Temurin
                : text.contains("Amazon") || text.contains("Corretto") ? Variant.Corretto
                : text.contains("BellSoft") || text.contains("Liberica") ? Variant.Liberica
                : text.contains("Azul") || text.contains("Zulu") ? Variant.Zulu
                : text.contains("GraalVM") ? Variant.GraalVM
                : text.contains("SAP") ? Variant.SapMachine
                : text.contains("Microsoft") ? Variant.Microsoft
                : text.contains("Oracle") ? Variant.Oracle : Variant.Unknown;
        return new JdkVersionInfo(version, variant);
    }

    private static String unquote(String value) {
        return value == null ? null : value.trim().replaceAll("^\"|\"$", "");
    }
}
