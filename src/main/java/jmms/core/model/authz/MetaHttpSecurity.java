/*
 * Declares an empty class with no fields, methods or supertype.
 */
package jmms.core.model.authz;

public class MetaHttpSecurity {

}
