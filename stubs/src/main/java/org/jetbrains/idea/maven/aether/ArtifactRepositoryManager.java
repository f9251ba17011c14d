// Stand-in for the IntelliJ Platform's ArtifactRepositoryManager: fetches an artifact file from remote repositories into a local one.
package org.jetbrains.idea.maven.aether;

import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.eclipse.aether.resolution.ArtifactResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArtifactRepositoryManager {
    private final File localRepository;
    private final List<RemoteRepository> remoteRepositories;
    private final ProgressConsumer progressConsumer;
    private final boolean offline;

    public ArtifactRepositoryManager(@Nullable File localRepositoryPath, @NotNull List<RemoteRepository> remoteRepositories,
                                     @NotNull ProgressConsumer progressConsumer, boolean offline) {
        this.localRepository = localRepositoryPath != null ? localRepositoryPath
                : Path.of(System.getProperty("user.home"), ".m2", "repository").toFile();
        this.remoteRepositories = List.copyOf(remoteRepositories);
        this.progressConsumer = progressConsumer;
        this.offline = offline;
    }

    /** Maven Central; a setting (-Dmaven.central.url) points it elsewhere. */
    public static @NotNull List<RemoteRepository> createDefaultRemoteRepositories() {
        String url = System.getProperty("maven.central.url", "https://repo.maven.apache.org/maven2/");
        return List.of(new RemoteRepository.Builder("central", "default", url).build());
    }

    /**
     * The artifact's file from the local repository, fetched from the first remote one that has it when missing
     * (never when offline). Only the artifact itself: its own dependencies are not followed.
     */
    public @NotNull Collection<Artifact> resolveDependencyAsArtifactStrict(@NotNull String groupId, @NotNull String artifactId,
                                                                          @NotNull String version, @NotNull ArtifactKind kind,
                                                                          boolean includeTransitiveDependencies,
                                                                          @NotNull List<String> excludedDependencies) throws ArtifactResolutionException {
        // includeTransitiveDependencies and excludedDependencies are ignored here, whereas the
        // platform resolves the dependency graph through Aether when asked for transitive
        // dependencies and leaves out the excluded ones.
        Artifact artifact = new DefaultArtifact(groupId, artifactId, kind.getClassifier(), kind.getExtension(), version);
        String relative = groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/" + artifactId + "-" + version
                + (kind.getClassifier().isEmpty() ? "" : "-" + kind.getClassifier()) + "." + kind.getExtension();
        File target = new File(localRepository, relative);
        if (!target.isFile()) {
            try {
                if (offline) throw new IOException("Not in the local repository (offline): " + artifact);
                download(relative, target, artifact);
            } catch (IOException e) {
                ArtifactResult result = new ArtifactResult(new ArtifactRequest(artifact, remoteRepositories, null));
                throw new ArtifactResolutionException(List.of(result), e.getMessage(), e);
            }
        }
        List<Artifact> result = new ArrayList<>();
        result.add(artifact.setFile(target));
        return result;
    }

    private void download(String relative, File target, Artifact artifact) throws IOException {
        IOException last = null;
        for (RemoteRepository repository : remoteRepositories) {
            if (progressConsumer.isCanceled()) throw new IOException("Canceled");
            String base = repository.getUrl().endsWith("/") ? repository.getUrl() : repository.getUrl() + "/";
            progressConsumer.consume("Downloading " + artifact + " from " + repository.getId());
            try {
                HttpURLConnection connection = (HttpURLConnection) URI.create(base + relative).toURL().openConnection();
                if (connection.getResponseCode() != 200) {
                    last = new IOException(repository.getUrl() + " answered " + connection.getResponseCode() + " for " + artifact);
                    continue;
                }
                Files.createDirectories(target.toPath().getParent());
                Path temp = Files.createTempFile(target.toPath().getParent(), target.getName(), ".part");
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
                }
                Files.move(temp, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return;
            } catch (IOException e) {
                last = e;
            }
        }
        throw last != null ? last : new IOException("No remote repository for " + artifact);
    }
}
