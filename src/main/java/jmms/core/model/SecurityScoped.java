/*
 * Contract for objects that report an array of security scope names.
 */
package jmms.core.model;

public interface SecurityScoped {

    String[] getScopes();

}
