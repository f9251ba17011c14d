/*
 * Action group titled from the Spring message bundle, with the Spring bean icon.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringIcons

class SpringOtherGroup : AbstractOtherGroup(SpringBundle.message("springOther.group.title"), SpringIcons.BeanClasses.springIcon)
