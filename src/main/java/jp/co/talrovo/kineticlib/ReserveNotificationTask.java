package jp.co.talrovo.kineticlib;

/**
 * Books the local notification while the game runs: the app icon, and the running activity as the
 * class the notification opens. time is in seconds, as scheduleNotification expects.
 */
class ReserveNotificationTask implements Runnable {
    final KineticEngine engine;
    private final String title;
    private final String message;
    private final long time;

    ReserveNotificationTask(KineticEngine engine, String title, String message, long time) {
        this.engine = engine;
        this.title = title;
        this.message = message;
        this.time = time;
    }

    @Override
    public void run() {
        this.engine.scheduleNotification(this.engine.context, SdkConfig.ICON_RESOURCE_ID,
                this.title, this.message, this.engine.activity.getClass().getName(), this.time);
    }
}
