/*
 * Runnable that, when run, calls setPortrait on the interface's KINETIC; it carries no arguments.
 */
package jp.co.talrovo.kineticlib;

class SetPortraitTask implements Runnable {
  final KineticJavaInterface javaInterface;

  SetPortraitTask(final KineticJavaInterface javaInterface) {
    this.javaInterface = javaInterface;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.setPortrait();
  }
}
