/*
 * Runnable that, when run, calls setUnspecifiedOrientation on the interface's KINETIC; it carries
 * no arguments at all.
 */
package jp.co.talrovo.kineticlib;

class SetUnspecifiedOrientationTask implements Runnable {
  final KineticJavaInterface javaInterface;

  SetUnspecifiedOrientationTask(final KineticJavaInterface javaInterface) {
    this.javaInterface = javaInterface;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.setUnspecifiedOrientation();
  }
}
