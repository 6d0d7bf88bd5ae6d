/*
 * Value type of the UIComponent feature maps; adds nothing to UIObj.
 */
package jmms.core.model.ui;

public class UIFeature extends UIObj {

}
