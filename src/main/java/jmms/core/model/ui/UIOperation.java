/*
 * Adds nothing to UIOperationBase; every member is inherited from it.
 */
package jmms.core.model.ui;

public class UIOperation extends UIOperationBase {

}
