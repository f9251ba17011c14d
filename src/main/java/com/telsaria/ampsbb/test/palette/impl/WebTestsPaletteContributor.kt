/*
 * Offers two web test palette items for every session, MockMvc first and RestTemplate second. Both
 * are tied to the session's editor. They are reported under the TEST contributor type, while the
 * property-file contributor uses OTHER.
 */
package com.telsaria.ampsbb.test.palette.impl

import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.test.model.WebTestType
import com.telsaria.ampsbb.test.msg.TestGenerationBundle

class WebTestsPaletteContributor : PaletteContributor {
    override fun accepts(session: PaletteModelResolveSession): Boolean {
        return true
    }

    /**
     * New items are created on each call. Each caption comes from a bundle key named after its
     * WebTestType.
     */
    override fun findItems(session: PaletteModelResolveSession): List<WebTestItem> {
        return listOf(
            WebTestItem(
                WebTestType.MOCK_MVC,
                session.editor,
                TestGenerationBundle.message("spring.test.context.model.generation.web.type.MOCK_MVC.caption")
            ),
            WebTestItem(
                WebTestType.REST_TEMPLATE,
                session.editor,
                TestGenerationBundle.message("spring.test.context.model.generation.web.type.REST_TEMPLATE.caption")
            )
        )
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.TEST
    }

}
