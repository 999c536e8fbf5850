package jp.co.talrovo.kineticlib;

public interface PageListener {
    void onDismiss();
    void onNativeCall(String url);
}
