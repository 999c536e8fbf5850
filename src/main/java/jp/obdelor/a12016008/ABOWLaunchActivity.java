/*
 * Calls ABOWBootCompletedReceiver.setup() ahead of super.onCreate, so it runs before any of the
 * engine activity's own start-up code.
 */
package jp.obdelor.a12016008;

import android.os.Bundle;

import jp.co.talrovo.kineticlib.GameSdk;

/**
 * The game's launcher and the class its notifications open: the engine's activity, given the
 * game's setup values first.
 */
public class ABOWLaunchActivity extends GameSdk {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ABOWBootCompletedReceiver.setup();
        super.onCreate(savedInstanceState);
    }
}
