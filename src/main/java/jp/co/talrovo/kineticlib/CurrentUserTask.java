/*
 * Requests every user field from the platform. The callback either maps the user onto the bridge's
 * fixed argument list or reports the error's code and text.
 */
package jp.co.talrovo.kineticlib;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.social.common.People$OnGetUserComplete;

/**
 * Posted by getCurrentUser for the native side's ralnevan_func_get_current_user: fetches the
 * logged-in user from the platform. The bridge hands its 2nd and 3rd values to the native side
 * swapped, so the nickname goes 2nd here to reach nick_name; what the platform doesn't give (image
 * size, join/login dates, prefecture, scores) goes as "" or 0, and sex as 1 male, 2 female, else 0.
 */
class CurrentUserTask implements Runnable {
  final KineticEngine engine;

  CurrentUserTask(final KineticEngine engine) {
    this.engine = engine;
  }

  @Override
  public void run() {
    final KineticBridge bridge = engine.activity.bridge;
    // User.Field.values() asks for all fields at once. The result arrives in a callback, so the
    // bridge is read once before the call and captured.
    People.getCurrentUser(User.Field.values(), new People$OnGetUserComplete() {
      @Override
      public void onSuccess(User user) {
        // Example: "female" gives 2, and a null or any other gender gives 0. equals is called on
        // the literal, so a null gender does not throw.
        int sex = "male".equals(user.getGender()) ? 1 : "female".equals(user.getGender()) ? 2 : 0;
        // The age is sent as text, so 25 becomes "25".
        bridge.setCurrentUser(user.getId(), user.getNickname(), user.getDisplayName(), user.getThumbnailUrl(),
            0, sex, user.getBirthday(), String.valueOf(user.getAge()), user.getGrade(), "", "", "", 0, 0, 0);
      }

      @Override
      public void onError(Error error) {
        bridge.onGetUserError(error.getCode(), error.getDescription());
      }
    });
  }
}
