package jp.co.talrovo.b;

/** Receives a single user action. */
public interface ActionListener {
	void onAction();
}
