/*
 * Runnable that, when run, calls finishActivity on the interface's KINETIC; it carries no
 * arguments.
 */
package jp.co.talrovo.kineticlib;

class FinishActivityTask implements Runnable {
  final KineticJavaInterface javaInterface;

  FinishActivityTask(final KineticJavaInterface javaInterface) {
    this.javaInterface = javaInterface;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.finishActivity();
  }
}
