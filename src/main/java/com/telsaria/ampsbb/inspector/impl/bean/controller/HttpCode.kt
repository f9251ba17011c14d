package com.telsaria.ampsbb.inspector.impl.bean.controller

import com.telsaria.ampsbb.service.exceptionhandler.HttpStatus

/** The statuses offered for @ResponseStatus: each HttpStatus constant name with its numeric code. */
typealias HttpCode = HttpStatus
