// Stand-in for the IntelliJ Platform's IdeModifiableModelsProvider: the models an import may change.
package com.intellij.openapi.externalSystem.service.project;

/**
 * Adds nothing here, whereas the IntelliJ Platform's interface adds the modifiable models and a
 * commit step.
 */
public interface IdeModifiableModelsProvider extends IdeModelsProvider {
}
