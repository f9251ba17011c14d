// Stand-in for the YAML plug-in's YAMLCustomStructureViewFactory: an extension that gives a YAML file its own structure view.
package org.jetbrains.yaml.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLFile;

public interface YAMLCustomStructureViewFactory {
    @Nullable StructureViewBuilder getStructureViewBuilder(@NotNull YAMLFile yamlFile);
}
