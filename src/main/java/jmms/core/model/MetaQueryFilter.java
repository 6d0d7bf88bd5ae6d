/*
 * Named meta object with no members of its own, stored in MetaQueryFilterSet.
 */
package jmms.core.model;

public class MetaQueryFilter extends MetaObjNamed {

}
