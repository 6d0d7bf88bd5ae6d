package jmms.core.model;

/**
 * The base class of all the meta objects.
 */
public abstract class MetaObj {

}
