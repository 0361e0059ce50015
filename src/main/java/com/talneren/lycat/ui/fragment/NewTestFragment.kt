package com.talneren.lycat.ui.fragment

/**
 * Bundle keys for fragment arguments. They are private to this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
