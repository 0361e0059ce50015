package com.talneren.lycat.ui.fragment

// Page 3 of the adventure's five rounds.
class AdTest3Fragement : BaseAdFragment() {
    override fun onResume() {
        super.onResume()
        openRound(3)
    }

    fun acceptMsg(message: String) = acceptRound(message, 3) { it.goToAd4(play) }
}
