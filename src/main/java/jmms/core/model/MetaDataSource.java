/*
 * Empty meta model class: it declares no fields, methods or supertype.
 */
package jmms.core.model;

public class MetaDataSource {

}
