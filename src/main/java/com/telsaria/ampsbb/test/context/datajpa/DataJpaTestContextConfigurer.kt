/*
 * Applies a DataJpaTestContextModel to a generated test class and runs as a project-level service.
 * After the base configuration it adds @DataJpaTest, then writes only the settings that differ
 * from the model defaults, so default choices leave the annotation without attributes.
 */
package com.telsaria.ampsbb.test.context.datajpa

import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.test.context.TestContextConfigurer
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

@Service(Service.Level.PROJECT)
class DataJpaTestContextConfigurer(project: Project) : TestContextConfigurer<DataJpaTestContextModel>(project) {

    override fun configure(
            uClass: UClass,
            testModel: DataJpaTestContextModel,
            testGenerationModel: TestGenerationModel
    ) {
        super.configure(uClass, testModel, testGenerationModel)

        uClass.javaPsi.addAnnotation("org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest")

        if (testModel.showSql)
            contextManager.setShowSql(uClass.javaPsi, true)

        if (JpaBootstrapMode.DEFAULT != testModel.bootstrapMode)
            contextManager.setBootstrapMode(uClass.javaPsi, testModel.bootstrapMode)

        if (!testModel.useDefaultFilters)
            // The annotation name passed here must stay equal to the one added above and to the
            // provider's contextAnnotationFqn.
            contextManager.setUseDefaultFilters(uClass.javaPsi, "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest", false)

    }
}
