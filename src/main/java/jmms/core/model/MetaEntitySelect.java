/*
 * Empty meta model class that declares no fields or methods.
 */
package jmms.core.model;

public class MetaEntitySelect {

}
