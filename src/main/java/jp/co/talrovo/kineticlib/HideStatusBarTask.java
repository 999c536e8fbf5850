/*
 * Runnable that, when run, calls hideStatusBar on the interface's KINETIC; it carries no
 * arguments.
 */
package jp.co.talrovo.kineticlib;

class HideStatusBarTask implements Runnable {
  final KineticJavaInterface javaInterface;

  HideStatusBarTask(final KineticJavaInterface javaInterface) {
    this.javaInterface = javaInterface;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.hideStatusBar();
  }
}
