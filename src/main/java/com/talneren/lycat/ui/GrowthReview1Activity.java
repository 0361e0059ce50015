package com.talneren.lycat.ui;

import com.talneren.silent.ui.base.BaseActivity;

// SKELETON: completed by its issue.
public class GrowthReview1Activity extends BaseActivity {
}
