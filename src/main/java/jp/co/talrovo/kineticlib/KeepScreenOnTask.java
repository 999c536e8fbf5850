/*
 * Runnable that, when run, calls keepScreenOn on the interface's KINETIC; it carries no arguments.
 */
package jp.co.talrovo.kineticlib;

class KeepScreenOnTask implements Runnable {
  final KineticJavaInterface javaInterface;

  KeepScreenOnTask(final KineticJavaInterface javaInterface) {
    this.javaInterface = javaInterface;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.keepScreenOn();
  }
}
