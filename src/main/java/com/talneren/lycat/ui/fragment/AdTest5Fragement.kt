package com.talneren.lycat.ui.fragment

// Page 5 of the adventure's five rounds.
class AdTest5Fragement : BaseAdFragment() {
    override fun onResume() {
        super.onResume()
        openRound(5)
    }

    fun acceptMsg(message: String) = acceptRound(message, 5) { it.goToAdEnd(play) }
}
