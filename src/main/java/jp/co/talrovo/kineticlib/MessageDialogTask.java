package jp.co.talrovo.kineticlib;

import com.ralnevan.android.social.common.Service;

import java.util.List;

/**
 * Posted by openFriendPicker for the native side's ralnevan_func_open_friend_picker: opens the
 * platform's player inviter; the invited users and its closing reach the native side.
 */
class MessageDialogTask implements Runnable {
    final KineticEngine engine;
    private final String message;
    private final String title;

    MessageDialogTask(KineticEngine engine, String message, String title) {
        this.engine = engine;
        this.message = message;
        this.title = title;
    }

    @Override
    public void run() {
        final KineticBridge bridge = this.engine.activity.bridge;
        Service.openPlayerInviter(this.message, this.title, new Service.OnPlayerInviterComplete() {
            @Override
            public void onDismiss() {
                bridge.onFriendPickerDismissed();
            }

            @Override
            public void onInviteSent(List invitedIds) {
                bridge.onFriendsInvited(invitedIds);
            }
        });
    }
}
