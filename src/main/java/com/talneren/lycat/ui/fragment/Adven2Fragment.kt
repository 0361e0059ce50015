package com.talneren.lycat.ui.fragment

import com.talneren.silent.ui.base.BaseFragment

// SKELETON: completed by its issue.
class Adven2Fragment : BaseFragment() {
    fun acceptMsg(message: String) {}
    var channel_id: String? = null
    var id_2: String? = null
}
