package com.talneren.lycat.ui

import android.app.Application
import android.content.Context
import com.talneren.lycat.ui.dialog.MemberDialog
import util.SpUtil

class LYCatApplication : Application() {

    companion object {
        lateinit var context: Context

        // Kotlin callers write getContext(); its JVM name keeps it apart from the property's getter.
        @JvmName("context")
        fun getContext(): Context = context

        // Mood label -> mipmap id, filled where a mood is chosen and read by the summary.
        val emjMap: MutableMap<String, Int> = HashMap()

        // question_type of the scale being taken.
        var question_type: Int = 0

        // The membership sheet on screen, if any; MainActivity keeps it above the keyboard.
        var memberDialog: MemberDialog? = null

        // Socket messages that could not be sent; MainActivity sends them again on open.
        val sendErrorList = ArrayList<String>()
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // On the first launch the consent dialog calls init(); later launches never show it.
        if (SpUtil.getAgreeProtect(this)) {
            init()
        }
    }

    /**
     * The SDK set-up that may only run after the user has agreed to the privacy policy.
     */
    fun init() {
        UmInitConfig().UMinit(this)
    }
}
