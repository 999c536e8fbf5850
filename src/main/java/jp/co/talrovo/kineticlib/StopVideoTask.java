/*
 * Runnable that, when run, calls stopVideo on the interface's KINETIC; it carries no arguments.
 */
package jp.co.talrovo.kineticlib;

class StopVideoTask implements Runnable {
  final KineticJavaInterface javaInterface;

  StopVideoTask(final KineticJavaInterface javaInterface) {
    this.javaInterface = javaInterface;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.stopVideo();
  }
}
