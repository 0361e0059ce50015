package com.talneren.lycat.ui.fragment

import com.talneren.silent.ui.base.BaseFragment

// SKELETON: completed by its issue.
class GameEndFragment : BaseFragment() {
    fun acceptMsg(message: String) {}
    fun clearData() {}
}
