/*
 * Empty class in the meta model; it declares no members.
 */
package jmms.core.model;

public class MetaEntityFilters {

}
