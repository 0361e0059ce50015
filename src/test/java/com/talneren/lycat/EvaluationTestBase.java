package com.talneren.lycat;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.MainActivity;

import util.SpUtil;

/** What the tarot, dream and sand-tray tests share: the home tab's hot row and the overlays on top of it. */
abstract class EvaluationTestBase extends AppTestBase {
    protected MainActivity main;

    /** The app's start; with a session, until the user is stored as the app fetched it. */
    protected void start() {
        main = startApp();
        if (!SpUtil.getToken(context).isEmpty()) waitFor(() -> !SpUtil.getUserInfo(context).isEmpty());
    }

    /** Taps the home tab's hot item at the position (2 tarot, 3 dream, 4 sand tray). */
    protected void hot(int position) {
        RecyclerView hot = main.findViewById(R.id.recycle_hot);
        waitFor(() -> hot.getChildCount() > 0);
        hot.scrollToPosition(position);
        idle(50);
        hot.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(600);
    }

    protected <F extends Fragment> F find(Class<F> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Waits until an overlay of the type is on screen. */
    protected <F extends Fragment> F shown(Class<F> type) {
        waitFor(() -> find(type) != null && find(type).isVisible());
        return find(type);
    }

    protected static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    protected static void tap(Fragment f, int id) {
        f.requireView().findViewById(id).performClick();
        idle(600);
    }
}
