package jp.co.talrovo.kineticlib;

/**
 * Holds the text until the task runs, then passes it to copyToClipboard.
 */
class ShowInfoTask implements Runnable {
  final KineticJavaInterface javaInterface;

  private final String text;

  ShowInfoTask(final KineticJavaInterface javaInterface, final String text) {
    this.javaInterface = javaInterface;
    this.text = text;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.copyToClipboard(text);
  }
}
