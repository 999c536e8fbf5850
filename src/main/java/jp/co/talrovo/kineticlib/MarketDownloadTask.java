package jp.co.talrovo.kineticlib;

import jp.co.talrovo.vaanigemalib.downloader.DownloadController2;

/**
 * Posted by downloadMarketFile for the native side's market_func_download(url, title, list path,
 * save directory, flag, verify): starts the resource downloader with its dialogs; the result
 * reaches the native side through ConnectionListener.
 */
class MarketDownloadTask implements Runnable {
    final KineticEngine engine;
    private final java.util.ArrayList urls;
    private final String listPath;
    private final String saveDir;
    private final boolean flag;
    private final boolean verify;

    MarketDownloadTask(KineticEngine engine, java.util.ArrayList urls, String listPath, String saveDir, boolean flag, boolean verify) {
        this.engine = engine;
        this.urls = urls;
        this.listPath = listPath;
        this.saveDir = saveDir;
        this.flag = flag;
        this.verify = verify;
    }

    @Override
    public void run() {
        this.engine.logEngine("market_func_download" + " " + this.urls + " " + this.listPath + " " + this.saveDir + " " + this.flag + " " + this.verify);
        GameSdk game = this.engine.activity;
        if (game.downloader != null) {
            // ends the last controller's polling
            game.downloader.stop();
        }
        // A managed dialog is built once: the last download's would answer its own controller.
        for (int id = SdkConfig.DIALOG_REQUEST_BASE + 20; id <= SdkConfig.DIALOG_REQUEST_BASE + 24; id++) {
            game.removeDialog(id);
        }
        // The data list's version_code is matched against the game's own version code.
        int versionCode = this.engine.nativeInterface.m_java_interface.get_app_version_code();
        game.downloader = new DownloadController2(game, game.getClass().getName(), String.valueOf(game.getTitle()),
                (String) this.urls.get(0), this.listPath, versionCode, this.saveDir, this.verify,
                SdkConfig.DIALOG_REQUEST_BASE, SdkConfig.REQUEST_CODE_BASE, SdkConfig.ICON_RESOURCE_ID);
        game.downloader.start(new ConnectionListener(game));
    }
}
