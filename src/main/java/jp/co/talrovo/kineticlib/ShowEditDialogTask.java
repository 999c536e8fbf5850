package jp.co.talrovo.kineticlib;

/**
 * Carries six dialog strings. The argument order of showEditDialog must match the field order here
 * exactly, since every argument is a String and a swap would still compile.
 */
class ShowEditDialogTask implements Runnable {
  final KineticJavaInterface javaInterface;

  private final String hint;

  private final String confirm;

  private final String number;

  private final String id;

  private final String name;

  private final String store;

  ShowEditDialogTask(
      final KineticJavaInterface javaInterface,
      final String hint,
      final String confirm,
      final String number,
      final String id,
      final String name,
      final String store) {
    this.javaInterface = javaInterface;
    this.hint = hint;
    this.confirm = confirm;
    this.number = number;
    this.id = id;
    this.name = name;
    this.store = store;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.showEditDialog(hint, confirm, number, id,
        name, store);
  }
}
