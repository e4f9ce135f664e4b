/*
 * Copies a Text widget's trimmed contents into one metadata entry of a manifest model each time
 * the listener handles an event, writing "undefined" for blank input.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.tiapp.TiManifestModel;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class UpdateManifestMetadataListener implements Listener {

	private TiManifestModel.METADATA metadataKey;
	private TiManifestModel model;
	private Text text;

	public UpdateManifestMetadataListener(TiManifestModel model, Text text, TiManifestModel.METADATA metadataKey) {
		this.model = model;
		this.text = text;
		this.metadataKey = metadataKey;
	}

	public void handleEvent(Event event) {
		String text = this.text.getText().trim();
		// Whitespace-only input such as "  " trims to empty and is stored as "undefined".
		if (text.length() == 0) {
			text = "undefined";
		} else {
			// store line breaks as escaped sequences
			text = text.replaceAll("\\n", "\\\\n");
			// The replacement writes a literal backslash plus letter, so "a\r\nb" becomes a,
			// backslash, r, backslash, n, b.
			text = text.replaceAll("\\r", "\\\\r");
		}
		model.setMetadata(metadataKey, text);
	}

}
