/*
 * Interface with no methods, used as PluginBase.request's callback type.
 */
package jp.co.talrovo.kineticlib;

public interface ResultCallback {
}
