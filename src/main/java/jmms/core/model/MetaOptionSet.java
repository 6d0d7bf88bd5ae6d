/*
 * Named meta object that adds nothing to the name, override flag and attrs of MetaObjNamed.
 */
package jmms.core.model;

public class MetaOptionSet extends MetaObjNamed {

}
