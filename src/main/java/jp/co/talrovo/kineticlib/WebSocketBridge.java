/*
 * WebSocket client for one socket id that forwards each open, close, error and message callback,
 * tagged with socketId, to the native interface of its manager's engine. Every forward holds
 * kinetic.lock, the same lock KineticGLView holds for touch events, so native entry points never
 * run at once. An exception from a native call goes to reportError instead of escaping into the
 * WebSocket library's callback thread. Each callback first logs a line through CodecUtils.
 */
package jp.co.talrovo.kineticlib;

import java.net.URI;
import java.nio.ByteBuffer;

// Forwards WebSocket client events to the native engine.
class WebSocketBridge extends org.java_websocket.client.WebSocketClient {

  final WebSocketManager owner;

  private final int socketId;

  WebSocketBridge(final WebSocketManager manager, final URI uri, final int id) {
    super(uri);
    owner = manager;
    socketId = id;
  }

  @Override
  public void onClose(final int code, final String reason, final boolean remote) {
    jp.co.talrovo.util.CodecUtils.logInfo("websocket onClose");
    // The lock serializes this native call with touch forwarding and the other socket callbacks.
    synchronized (owner.kinetic.lock) {
      try {
        owner.kinetic.nativeInterface.JniWebSocketOnClose(socketId);
      }
      catch (final Exception e) {
        owner.kinetic.reportError(e.toString());
      }
    }
  }

  @Override
  public void onOpen(final org.java_websocket.handshake.ServerHandshake handshake) {
    jp.co.talrovo.util.CodecUtils.logInfo("websocket onOpen " + socketId);
    synchronized (owner.kinetic.lock) {
      try {
        owner.kinetic.nativeInterface.JniWebSocketOnOpen(socketId);
      }
      catch (final Exception e) {
        owner.kinetic.reportError(e.toString());
      }
    }
  }

  @Override
  public void onError(final Exception ex) {
    jp.co.talrovo.util.CodecUtils.logInfo("websocket onError: " + ex.toString());
    synchronized (owner.kinetic.lock) {
      try {
        // Any error, before or after the socket opened, is reported as an open error with code 0
        // and the exception text.
        owner.kinetic.nativeInterface.JniWebSocketOnOpenError(socketId, 0, ex.toString());
      }
      catch (final Exception e) {
        owner.kinetic.reportError(e.toString());
      }
    }
  }

  @Override
  public void onMessage(final String message) {
    // The full text of each message is logged.
    jp.co.talrovo.util.CodecUtils.logInfo("websocket onMessage: " + message);
    synchronized (owner.kinetic.lock) {
      try {
        owner.kinetic.nativeInterface.JniWebSocketOnReceiveMessageForText(socketId, message);
      }
      catch (final Exception e) {
        owner.kinetic.reportError(e.toString());
      }
    }
  }

  @Override
  public void onMessage(final ByteBuffer message) {
    jp.co.talrovo.util.CodecUtils.logInfo("websocket onMessage: (bytes)");
    // This copies capacity() bytes from the current position, so it requires position 0 and limit
    // equal to capacity; for example, a 10-byte wrapped buffer yields all 10 bytes. An underflow
    // here happens outside the try, so it does not reach reportError.
    final int msgLen = message.capacity();
    final byte[] msgBuf = new byte[msgLen];
    message.get(msgBuf, 0, msgLen);
    synchronized (owner.kinetic.lock) {
      try {
        owner.kinetic.nativeInterface.JniWebSocketOnReceiveMessageForBinary(socketId, msgBuf, msgLen);
      }
      catch (final Exception e) {
        owner.kinetic.reportError(e.toString());
      }
    }
  }
}
