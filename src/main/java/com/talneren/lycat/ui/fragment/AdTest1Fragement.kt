package com.talneren.lycat.ui.fragment

// SKELETON: completed by its issue.
class AdTest1Fragement : BaseAdFragment() {
    fun acceptMsg(message: String) {}
}
