package com.talneren.lycat.ui.fragment

// Page 4 of the adventure's five rounds.
class AdTest4Fragement : BaseAdFragment() {
    override fun onResume() {
        super.onResume()
        openRound(4)
    }

    fun acceptMsg(message: String) = acceptRound(message, 4) { it.goToAd5(play) }
}
