/*
 * Shows PojoBean items grouped by their concrete bean class, with a separator heading for each
 * class when there is more than one class, and JDBC beans split again into aggregate-root and
 * other sections. setItems rebuilds the whole list, can put a null entry first, and ends with
 * nothing selected. Beans are wrapped in EntryModel entries, which selectPojoBean and
 * selectedPojoBean wrap and unwrap. The private renderer draws the class name, the package in
 * gray, an icon for each bean type, and a yellow background for base entities.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.BlazePersistenceEntityViewPojoBean
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.ElasticsearchPojoBean
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.pojo.JdbcPojoBean
import com.telsaria.ampjpb.pojo.MongoPojoBean
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.ComboBoxWithSeparators
import com.telsaria.ampjpb.ui.EntryModel
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.FileColorManager
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList
import javax.swing.ListCellRenderer
import kotlin.reflect.KClass

class DomainEntityComboBox(val project: Project) : ComboBoxWithSeparators<PojoBean>() {

  /**
   * Read only by setItems, so set it before calling setItems for the leading null entry to appear.
   */
  var isAvailableNull = false

  init {
    // Custom renderer shows class name, package and an icon per bean type
    @Suppress("UNCHECKED_CAST")
    renderer = EntityFieldRender(project) as ListCellRenderer<EntryModel<PojoBean>>
    // Returning -1 disables Swing's first-letter jump, so typed keys go to the speed search
    // installed next, which matches on className.
    keySelectionManager = KeySelectionManager { _, _ -> -1 }
    ComboboxSpeedSearch.installSpeedSearch(this) { it?.item?.className }
  }

  /**
   * With toSort, each group puts non-base entities before base ones, then mapped superclasses,
   * then sorts by class name. Example: base A, plain B, mapped superclass C gives C, B, A. Groups
   * keep the order in which each class first appears.
   */
  fun setItems(entities: Collection<PojoBean>, toSort: Boolean = true) {
    removeAllItems()

    // Group beans by their type so each type gets its own separator section
    val processedEntities = entities.groupBy { it::class }
        .mapValues { (_, value) -> if (toSort) value.sortedWith(
            compareBy({ it.isBaseEntity }, { !it.isMappedSuperclass }, { it.className })
        ) else value }
        .toMutableMap()

    if (isAvailableNull) {
      addItem(PojoEntryModel(null))
    }
    // With a single class, for example only MongoPojoBean items, no headings are added.
    val isPojoTypeSeparatorNeeded = processedEntities.size > 1
    processedEntities.forEach { (beanClass, pojoBeans) ->
      if (isPojoTypeSeparatorNeeded) {
        val pojoClassName = when (beanClass){
          MongoPojoBean::class -> DomainEntityType.MONGODB.caption
          ElasticsearchPojoBean::class -> DomainEntityType.ELASTICSEARCH.caption
          JdbcPojoBean::class -> DomainEntityType.JDBC.caption
          BlazePersistenceEntityViewPojoBean::class -> EntityResourceBundle.message("blaze.persistence.entity.view")
          EntityPojoBean::class -> DomainEntityType.JPA.caption
          else -> EntityResourceBundle.message("other")
        }
        addItem(Separator(pojoClassName))
      }
      processAddItems(beanClass, pojoBeans)
    }

    // Clears the selection left after the items were added.
    selectedItem = null
  }

  /**
   * JDBC beans get an aggregate-root section and an "other" section, each with its own separator,
   * in first-seen order; other classes are added without extra headings.
   */
  private fun processAddItems(beanClass: KClass<out PojoBean>, entities: Collection<PojoBean>) {
    if (beanClass == JdbcPojoBean::class ) {
      val isAggregateRootMap = entities.groupBy{ isAggregateRoot(it) }
      isAggregateRootMap.forEach { (key, venues) ->

        if (key) {
          // isAggregateRoot
          addItem(Separator(EntityResourceBundle.message("aggregate.root")))
        }
        else {
          addItem(Separator(EntityResourceBundle.message("other")))
        }

        addItems(venues)
      }
    }
    else {
      addItems(entities)
    }
  }

  private fun addItems(entities: Collection<PojoBean>) {
    entities.forEach { addItem(PojoEntryModel(it)) }
  }

  @Suppress("UNCHECKED_CAST")
  fun selectPojoBean(pojoBean: PojoBean) {
    // Clearing first when the same bean is already selected means the following assignment always
    // starts from an empty selection.
    if (getSelectedItemTyped()?.item == pojoBean) {
      selectedItem = null
    }
    selectedItem = PojoEntryModel(pojoBean)
  }

  @Suppress("UNCHECKED_CAST")
  val selectedPojoBean: PojoBean? get() = (item as? EntryModel<PojoBean>)?.item

  private inner class EntityFieldRender(val project: Project) : MyListCellRenderer() {

    private val colorManager = FileColorManager.getInstance(project)

    override fun customizeCellRenderer(list: JList<out EntryModel<PojoBean>>, value: EntryModel<PojoBean>?, index: Int,
                                                    selected: Boolean, hasFocus: Boolean) {
      // Entries without a bean, such as the optional null entry, get no text or icon.
      val item = value?.item ?: return
      append(item.className)
      append(" " + item.packageName, SimpleTextAttributes.GRAY_ATTRIBUTES)

      when (item) {
        is EntityPojoBean -> icon = JpbUiUtil.getIconForEntity(item.entity)
        is MongoPojoBean -> icon = JpaIcons.MongoDb.MongoDb
        is ElasticsearchPojoBean -> icon = JpaIcons.Elasticsearch.Elasticsearch
        is BlazePersistenceEntityViewPojoBean -> icon = JpaIcons.Jpa.BlazePersistenceEntityView
        is JdbcPojoBean -> icon = if (item.isAggregateRoot) JpaIcons.Jdbc.aggregateRootIcon else AllIcons.Javaee.PersistenceEntity
      }

      // Only unselected rows are tinted, so the selection highlight stays visible.
      if (!selected && (item.isBaseEntity)) {
        background = colorManager.getColor("Yellow")
      }
    }
  }

  /**
   * False when the bean has no psiClass or the class does not resolve to a JDBC table.
   */
  private fun isAggregateRoot(bean: PojoBean): Boolean {
    bean.psiClass?.let { psiClass ->
      val psi = PojoBeanUtils.asJdbcTable(psiClass) ?: return false
      return psi.isAggregateRoot()
    }
    return false
  }
}
