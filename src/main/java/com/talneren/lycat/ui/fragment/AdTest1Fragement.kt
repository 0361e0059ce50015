package com.talneren.lycat.ui.fragment

// Page 1 of the adventure's five rounds.
class AdTest1Fragement : BaseAdFragment() {
    override fun onResume() {
        super.onResume()
        openRound(1)
    }

    fun acceptMsg(message: String) = acceptRound(message, 1) { it.goToAd2(play) }
}
