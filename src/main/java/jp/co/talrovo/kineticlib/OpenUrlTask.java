/*
 * Holds a URL and, when run, passes it unchanged to openUrlInBrowser on the interface's KINETIC.
 */
package jp.co.talrovo.kineticlib;

class OpenUrlTask implements Runnable {
  final KineticJavaInterface javaInterface;

  private final String url;

  OpenUrlTask(final KineticJavaInterface javaInterface, final String url) {
    this.javaInterface = javaInterface;
    this.url = url;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.openUrlInBrowser(url);
  }
}
