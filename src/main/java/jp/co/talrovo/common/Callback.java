package jp.co.talrovo.common;

/** A callback with no arguments. */
public interface Callback {
	void onCallback();
}
