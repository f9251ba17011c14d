/*
 * Builds the test-side autowire palette. findItems puts two fixed groups first, one for the
 * testing class's beans and one for test utilities, and then adds whatever the parent
 * AutowirePaletteContributor finds. addItem decides whether the parent gets a
 * TestComponentGroupItem for a library-backed group: the item is kept when the library or module
 * is unknown, and dropped when the module lacks that dependency.
 */
package com.telsaria.ampsbb.test.palette.impl

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.palette.bean.autowire.AutowirePaletteContributor
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.Module
import javax.swing.Icon

class AutoWireBeanPaletteContributor : AutowirePaletteContributor() {

    /**
     * These labels are read from the message bundle once. TEST_AUTOWIRE_CATEGORY is the category
     * used by every TestComponentGroupItem.
     */
    companion object {
        val TEST_UTILS = TestGenerationBundle.message("spring.test.testUtils")
        val TESTING_CLASS_BEANS = TestGenerationBundle.message("spring.test.testingBeans")
        val TEST_AUTOWIRE_CATEGORY = TestGenerationBundle.message("spring.test.autowire")
    }

    override fun accepts(session: PaletteModelResolveSession) = true

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        val result = mutableListOf<Item>()
        result += TestComponentGroupItem(TESTING_CLASS_BEANS, SpringIcons.Actions.autowireBean)
        result += TestComponentGroupItem(TEST_UTILS, TestIcons.testUtilsIcon)
        // The parent's items come after the two fixed groups, so those two always lead the list.
        result += super.findItems(session)
        return result
    }

    override fun addItem(name: String, library: CandidateDependency?, module: Module?, icon: Icon): TestComponentGroupItem? {
        // With no module or no library, the dependency cannot be checked, so the item is shown
        // anyway. A null result tells the caller to leave the item out.
        return if (module == null || library == null) {
            TestComponentGroupItem(name, icon) // cant search for library
        } else {
            if (module.hasDependency(library)) {
                TestComponentGroupItem(name, icon)
            } else {
                null // dependency don't exist
            }
        }
    }
}
