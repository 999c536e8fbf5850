/*
 * Holds a name and, when run, passes it unchanged to showNameDialog on the interface's KINETIC;
 * null passes through.
 */
package jp.co.talrovo.kineticlib;

class ShowNameDialogTask implements Runnable {
  final KineticJavaInterface javaInterface;

  private final String name;

  ShowNameDialogTask(final KineticJavaInterface javaInterface, final String name) {
    this.javaInterface = javaInterface;
    this.name = name;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.showNameDialog(name);
  }
}
