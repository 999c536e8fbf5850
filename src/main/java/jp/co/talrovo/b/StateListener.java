package jp.co.talrovo.b;

/** Receives the state changes of a connection. */
public interface StateListener {
	void onResume();

	void onPause();

	void onFail();
}
