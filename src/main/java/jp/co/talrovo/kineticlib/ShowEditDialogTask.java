/*
 * Captures six dialog strings at construction and, when run, passes them in the same order to
 * showEditDialog on the interface's KINETIC; none is checked or changed here.
 */
package jp.co.talrovo.kineticlib;

class ShowEditDialogTask implements Runnable {
  final KineticJavaInterface javaInterface;

  private final String title;

  private final String message;

  private final String defaultText;

  private final String okText;

  private final String cancelText;

  private final String hint;

  ShowEditDialogTask(
      final KineticJavaInterface javaInterface,
      final String title,
      final String message,
      final String defaultText,
      final String okText,
      final String cancelText,
      final String hint) {
    this.javaInterface = javaInterface;
    this.title = title;
    this.message = message;
    this.defaultText = defaultText;
    this.okText = okText;
    this.cancelText = cancelText;
    this.hint = hint;
  }

  @Override
  public void run() {
    // The order must match showEditDialog's parameters; all six are Strings, so a swap still
    // compiles.
    javaInterface.KINETIC.showEditDialog(title, message, defaultText, okText,
        cancelText, hint);
  }
}
