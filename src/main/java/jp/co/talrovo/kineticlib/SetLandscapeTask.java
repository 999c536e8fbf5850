/*
 * Runnable that, when run, calls setLandscape on the interface's KINETIC; it carries no arguments.
 */
package jp.co.talrovo.kineticlib;

class SetLandscapeTask implements Runnable {
  final KineticJavaInterface javaInterface;

  SetLandscapeTask(final KineticJavaInterface javaInterface) {
    this.javaInterface = javaInterface;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.setLandscape();
  }
}
