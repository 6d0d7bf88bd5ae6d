/*
 * Extends UIObj without adding any fields or methods of its own.
 */
package jmms.core.model.ui;

public class UIRelation extends UIObj {

}
