package com.talneren.silent.ui.base

import androidx.fragment.app.Fragment

/**
 * The base of every fragment that MainActivity adds to its container.
 */
open class BaseFragment : Fragment()
