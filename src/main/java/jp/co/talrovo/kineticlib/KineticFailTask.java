/*
 * Runnable whose run throws a NullPointerException on the running thread and does not touch the
 * stored interface.
 */
package jp.co.talrovo.kineticlib;

class KineticFailTask implements Runnable {
  final KineticJavaInterface javaInterface;

  KineticFailTask(final KineticJavaInterface javaInterface) {
    this.javaInterface = javaInterface;
  }

  @Override
  public void run() {
    throw new NullPointerException();
  }
}
