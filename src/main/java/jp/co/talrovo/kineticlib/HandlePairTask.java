package jp.co.talrovo.kineticlib;

/**
 * Carries the cmd and url strings unchanged to openFacebook when run; neither is parsed
 * here.
 */
class HandlePairTask implements Runnable {
  final KineticJavaInterface javaInterface;

  private final String cmd;

  private final String url;

  HandlePairTask(final KineticJavaInterface javaInterface, final String cmd, final String url) {
    this.javaInterface = javaInterface;
    this.cmd = cmd;
    this.url = url;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.openFacebook(cmd, url);
  }
}
