/*
 * Pairs a required path with a required UI page. The single-argument constructor sets only ui, so
 * path must be set separately.
 */
package jmms.core.model;

import jmms.core.model.ui.UIPage;

import leap.core.validation.annotations.Required;

public class MetaPage extends MetaObj {

	@Required
    protected String path;
	@Required
	protected UIPage ui;

	public MetaPage() {
    }

	public MetaPage(UIPage ui) {
		this.ui = ui;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public UIPage getUi() {
		return ui;
	}

	public void setUi(UIPage ui) {
		this.ui = ui;
	}
}
