/*
 * Runnable that, when run, calls showStatusBar on the interface's KINETIC; it carries no
 * arguments.
 */
package jp.co.talrovo.kineticlib;

class ShowStatusBarTask implements Runnable {
  final KineticJavaInterface javaInterface;

  ShowStatusBarTask(final KineticJavaInterface javaInterface) {
    this.javaInterface = javaInterface;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.showStatusBar();
  }
}
