/*
 * A UIComponent subtype that declares no members of its own.
 */
package jmms.core.model.ui;

public class UIPage extends UIComponent {

}
