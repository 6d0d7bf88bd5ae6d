/*
 * Empty meta model class with no fields, methods or supertype.
 */
package jmms.core.model;

public class MetaEntityAggregates {

}
