package com.talneren.lycat.ui.fragment

// SKELETON: completed by its issue.
class AdTest5Fragement : BaseAdFragment() {
    fun acceptMsg(message: String) {}
}
