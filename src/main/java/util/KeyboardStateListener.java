/*
 * Once added to the ViewTreeObserver, compares the root view's height on each global layout pass.
 * A drop counts as the keyboard showing and a rise as it hiding. The result is only logged, and
 * previousHeight follows each change.
 */
package util;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardStateListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;
    private int previousHeight;

    /**
     * If built before the first layout, getHeight returns 0, so the first real layout counts as a
     * rise and logs the keyboard as hidden.
     */
    public KeyboardStateListener(View rootView) {
        this.rootView = rootView;
        // 初始化previousHeight为当前rootView的高度
        previousHeight = rootView.getHeight();
        Log.d("Jimmy_log","previousHeight:"+previousHeight);
    }

    @Override
    public void onGlobalLayout() {
        int newHeight = rootView.getHeight();

        Log.d("Jimmy_log","newHeight:"+newHeight);
        Log.d("Jimmy_log","previousHeight:"+previousHeight);
        if (previousHeight != newHeight) {
            // 高度发生了变化
            boolean isKeyboardVisible = previousHeight > newHeight;
            Log.d("Jimmy_log","isKeyboardVisible:"+isKeyboardVisible);
            // 更新previousHeight
            previousHeight = newHeight;
        }
    }


}
