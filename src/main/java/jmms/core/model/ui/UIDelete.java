/*
 * Empty UIObj subclass; all its state comes from UIObj.
 */
package jmms.core.model.ui;

public class UIDelete extends UIObj {

}
