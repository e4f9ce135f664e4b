package com.solroro.titanium.ui.ide.tiappEditor;

import org.eclipse.swt.widgets.Control;

/**
 * A form message for a control: its text, IMessageProvider type and message manager key.
 */
public class ControlMessage
{
	Control control;
	String message;
	int messageType;
	String messageKey;

	public ControlMessage(Control control, String message, int messageType, String messageKey)
	{
		this.control = control;
		this.message = message;
		this.messageType = messageType;
		this.messageKey = messageKey;
	}
}
