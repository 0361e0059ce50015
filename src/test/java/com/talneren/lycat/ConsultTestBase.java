package com.talneren.lycat;

import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.ui.MainActivity;

import backend.Account;
import backend.Consult;

/** What the consultation tests share: the entry, and a user's record partway through the stages. */
abstract class ConsultTestBase extends AppTestBase {

    /** The home tab's consultation entry: hot item 0. */
    protected static void openConsult(MainActivity main) {
        RecyclerView hot = main.findViewById(R.id.recycle_hot);
        waitFor(() -> hot.getChildCount() > 0);
        hot.getChildAt(0).performClick();
    }

    /** The record of a user who finished the stages before this one. */
    protected Consult.Record record(Account.User user, int paternal, int substates) {
        Consult.Record r = new Consult.Record();
        r.user = user.user;
        r.relation_id = "r-" + user.user;
        r.paternal = paternal;
        r.substates = substates;
        r.problem_category = "家庭关系";
        r.problem = "夫妻矛盾";
        r.user_story = "他总是很晚才回家";
        r.mood = "迷茫";
        r.auto_thought = "他不在乎我";
        r.rule = 80;
        backend.consult.records.put(user.user, r);
        return r;
    }
}
