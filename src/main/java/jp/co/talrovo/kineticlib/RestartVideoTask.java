/*
 * Captures a text and two ints at construction and, when run, passes them unchanged to
 * restartVideo on the interface's KINETIC; nothing is checked here.
 */
package jp.co.talrovo.kineticlib;

class RestartVideoTask implements Runnable {
  final KineticJavaInterface javaInterface;

  private final String text;

  private final int x;

  private final int y;

  RestartVideoTask(final KineticJavaInterface javaInterface, final String text, final int x, final int y) {
    this.javaInterface = javaInterface;
    this.text = text;
    this.x = x;
    this.y = y;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.restartVideo(text, x, y);
  }
}
