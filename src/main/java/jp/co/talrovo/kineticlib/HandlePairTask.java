package jp.co.talrovo.kineticlib;

/**
 * Carries the messages and choices strings unchanged to handlePair when run; neither is parsed
 * here.
 */
class HandlePairTask implements Runnable {
  final KineticJavaInterface javaInterface;

  private final String messages;

  private final String choices;

  HandlePairTask(final KineticJavaInterface javaInterface, final String messages, final String choices) {
    this.javaInterface = javaInterface;
    this.messages = messages;
    this.choices = choices;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.handlePair(messages, choices);
  }
}
