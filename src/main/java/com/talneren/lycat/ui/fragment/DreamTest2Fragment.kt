package com.talneren.lycat.ui.fragment

import com.talneren.silent.ui.base.BaseFragment

// SKELETON: completed by its issue.
class DreamTest2Fragment : BaseFragment() {
    fun acceptMsg(message: String) {}
}
