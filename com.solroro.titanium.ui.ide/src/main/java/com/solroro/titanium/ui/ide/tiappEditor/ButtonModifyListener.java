/*
 * Listener that, on each event, writes the button's selection as the string "true" or "false" into
 * the section's model for the given definition and xpath, passing the create flag through to
 * setValue.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.TiElementDefinition;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Writes a check button's state ("true"/"false") to the node of tiapp.xml at the xpath.
 */
public class ButtonModifyListener implements Listener
{
	private AbstractTiAppSection section;
	private Button button;
	private TiElementDefinition definition;
	private String xpath;
	private boolean create;

	public ButtonModifyListener(AbstractTiAppSection section, Button button, TiElementDefinition definition,
			String xpath, boolean create)
	{
		this.section = section;
		this.button = button;
		this.definition = definition;
		this.xpath = xpath;
		this.create = create;
	}

	public void handleEvent(Event event)
	{
		// Events are ignored while section.isUpdating() is true, because the && then skips
		// setValue. The section is marked dirty only when setValue returns true.
		if (!section.isUpdating()
				&& section.getModel().setValue(definition, xpath, Boolean.toString(button.getSelection()), create))
		{
			section.markDirty();
		}
	}
}
