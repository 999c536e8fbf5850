/*
 * Interface with no methods, used as PluginBase.start's callback type.
 */
package jp.co.talrovo.kineticlib;

public interface PermissionCallback {
}
