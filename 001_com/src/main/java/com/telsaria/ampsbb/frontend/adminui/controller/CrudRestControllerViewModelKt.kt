package com.telsaria.ampsbb.frontend.adminui.controller
