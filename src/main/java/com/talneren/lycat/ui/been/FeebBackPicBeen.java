package com.talneren.lycat.ui.been;

/**
 * Tracks one feedback image, with remote and local paths, a load-success flag and progress that
 * starts at 0.
 */
public class FeebBackPicBeen {
    public String url;
    public String local_url;
    public boolean loadSuccess;
    public int progress=0;
}
