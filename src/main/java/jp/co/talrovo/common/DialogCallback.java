/*
 * Implementers can treat each method as final: no other call follows it.
 */
package jp.co.talrovo.common;

/** Result of a dialog-driven job: exactly one of these is called when it ends. */
public interface DialogCallback {
	void onSuccess();

	void onFailure();

	void onCancelled();
}
