/*
 * A named meta object that adds no members of its own.
 */
package jmms.core.model;

public class MetaTestCase extends MetaObjNamed {

}
