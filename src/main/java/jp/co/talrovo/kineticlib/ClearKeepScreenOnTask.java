/*
 * Runnable that, when run, calls clearKeepScreenOn on the interface's KINETIC and holds no other
 * state.
 */
package jp.co.talrovo.kineticlib;

class ClearKeepScreenOnTask implements Runnable {
  final KineticJavaInterface javaInterface;

  ClearKeepScreenOnTask(final KineticJavaInterface javaInterface) {
    this.javaInterface = javaInterface;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.clearKeepScreenOn();
  }
}
