package com.talneren.lycat.ui.fragment

// Page 2 of the adventure's five rounds.
class AdTest2Fragement : BaseAdFragment() {
    override fun onResume() {
        super.onResume()
        openRound(2)
    }

    fun acceptMsg(message: String) = acceptRound(message, 2) { it.goToAd3(play) }
}
