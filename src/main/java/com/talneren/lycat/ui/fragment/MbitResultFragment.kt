package com.talneren.lycat.ui.fragment

import com.talneren.silent.ui.base.BaseFragment

// SKELETON: completed by its issue.
class MbitResultFragment : BaseFragment() {
    fun acceptMsg(message: String) {}
}
