/*
 * Empty meta model class; it declares no fields or methods.
 */
package jmms.core.model;

public class MetaEntityGroupBy {

}
