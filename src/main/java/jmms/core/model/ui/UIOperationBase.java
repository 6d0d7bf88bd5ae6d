/*
 * Adds no members of its own beyond those inherited from UIObj.
 */
package jmms.core.model.ui;

public class UIOperationBase extends UIObj {

}
