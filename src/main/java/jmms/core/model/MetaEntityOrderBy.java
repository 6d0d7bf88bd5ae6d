/*
 * Empty class in the meta model package, with no members.
 */
package jmms.core.model;

public class MetaEntityOrderBy {

}
