package jmms.core.model;

/**
 * The target of a security setting, such as the user or the client.
 */
public class MetaSecurityTarget {

}
