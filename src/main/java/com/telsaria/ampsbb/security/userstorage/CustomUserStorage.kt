/*
 * Describes a user store defined only by an optional bean model.
 */
package com.telsaria.ampsbb.security.userstorage

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel

class CustomUserStorage(val storageModel: BeanCreatorModel? = null) : UserStorageModel()
