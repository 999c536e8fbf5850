/*
 * Interface with no methods, used as PluginBase.requestProduct's callback type.
 */
package jp.co.talrovo.kineticlib;

public interface ProductCallback {
}
