/*
 * Holds a text and, when run, passes it unchanged to tweet on the interface's KINETIC; null passes
 * through.
 */
package jp.co.talrovo.kineticlib;

class TweetTask implements Runnable {
  final KineticJavaInterface javaInterface;

  private final String text;

  TweetTask(final KineticJavaInterface javaInterface, final String text) {
    this.javaInterface = javaInterface;
    this.text = text;
  }

  @Override
  public void run() {
    javaInterface.KINETIC.tweet(text);
  }
}
