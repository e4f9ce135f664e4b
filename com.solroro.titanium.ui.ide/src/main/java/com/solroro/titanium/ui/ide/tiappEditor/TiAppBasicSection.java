/*
 * Form section that edits the application's basic tiapp.xml values, with one text per element
 * definition, and the manifest description when the form page has a manifest model. Typing writes
 * each text into its model immediately. updateControlsData copies the model back into the texts,
 * and validateSection flags an empty id or name. On save, commit writes the manifest before the
 * superclass commit runs.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.TiElementDefinition;
import com.solroro.titanium.core.tiapp.TiManifestModel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * The application's id, name, version, publisher, URL, copyright and icon in tiapp.xml, and its
 * description in the manifest.
 */
public class TiAppBasicSection extends AbstractTiAppSection
{
	/**
	 * Key under which the required-field error is added to, and removed from, the id and name
	 * texts.
	 */
	private static final String REQUIRED_MESSAGE_KEY = "BASIC_REQUIRED_MESSAGE_KEY"; //$NON-NLS-1$

	/**
	 * LinkedHashMap keeps the label order, so updateControlsData and the layout follow the same
	 * sequence.
	 */
	private Map<TiElementDefinition, Text> texts;
	/**
	 * Stays null when the form page has no manifest model; updateControlsData checks for that.
	 */
	private Text descriptionText;

	public TiAppBasicSection(TiAppFormPage formPage, Composite parent, boolean isDesktop)
	{
		super(formPage, parent, isDesktop, "tiappBasicPart"); //$NON-NLS-1$
	}

	@Override
	protected String getSectionName()
	{
		return "Application"; //$NON-NLS-1$
	}

	@Override
	protected void createControls()
	{
		FormToolkit toolkit = getManagedForm().getToolkit();
		getSection().setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		Composite composite = toolkit.createComposite(getSection());
		// Three columns: label, text, and the Browse button, which appears only on the icon row.
		composite.setLayout(new GridLayout(3, false));
		texts = new LinkedHashMap<TiElementDefinition, Text>();
		// labels and definitions are parallel arrays indexed together, so they must keep the same
		// length and order.
		String[] labels = { "Application Id:", "Name:", "Version:", "Publisher:", "URL:", "Copyright:", "Icon:" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		TiElementDefinition[] definitions = { TiElementDefinition.ID, TiElementDefinition.NAME,
				TiElementDefinition.VERSION, TiElementDefinition.PUBLISHER, TiElementDefinition.URL,
				TiElementDefinition.COPYRIGHT, TiElementDefinition.ICON };
		for (int i = 0; i < definitions.length; i++)
		{
			final TiElementDefinition definition = definitions[i];
			toolkit.createLabel(composite, labels[i]);
			final Text text = toolkit.createText(composite, ""); //$NON-NLS-1$
			// ICON spans one column and the others span two. Because ICON is last, the Browse
			// button created after the loop fills the free third cell of its row.
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, definition == TiElementDefinition.ICON ? 1
					: 2, 1));
			text.addListener(SWT.Modify, new Listener()
			{
				public void handleEvent(Event event)
				{
					// The trimmed text is written, so surrounding whitespace never reaches the
					// model. The section is marked dirty only when setValue reports a change, and
					// edits made while isUpdating() is true are skipped.
					if (!isUpdating() && getModel().setValue(definition, text.getText().trim()))
					{
						markDirty();
					}
				}
			});
			texts.put(definition, text);
		}
		Button browse = toolkit.createButton(composite, "Browse...", SWT.PUSH); //$NON-NLS-1$
		browse.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// open() returns null when the dialog is cancelled, which leaves the model
				// untouched.
				String file = new FileDialog(getSection().getShell(), SWT.OPEN).open();
				// Only when updateIcon reports a change are refresh() and markDirty() called.
				if (file != null && TiAppIconHandler.updateIcon(file, getProject(), getModel()))
				{
					refresh();
					markDirty();
				}
			}
		});
		TiManifestModel manifest = formPage.getManifestModel();
		if (manifest != null)
		{
			toolkit.createLabel(composite, "Description:"); //$NON-NLS-1$
			descriptionText = toolkit.createText(composite, "", SWT.MULTI | SWT.WRAP); //$NON-NLS-1$
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			// A 40-pixel height hint gives the multi-line description room for a few lines.
			gd.heightHint = 40;
			descriptionText.setLayoutData(gd);
			// The first listener writes the text into the manifest. The second listener marks the
			// section dirty on every modification, with no isUpdating check.
			descriptionText.addListener(SWT.Modify, new UpdateManifestMetadataListener(manifest, descriptionText,
					TiManifestModel.METADATA.DESCRIPTION));
			descriptionText.addListener(SWT.Modify, new Listener()
			{
				public void handleEvent(Event event)
				{
					markDirty();
				}
			});
		}
		getSection().setClient(composite);
		toolkit.paintBordersFor(composite);
	}

	@Override
	protected void updateControlsEnablement()
	{
	}

	@Override
	protected void updateControlsData()
	{
		ITiAppModel model = getModel();
		for (Map.Entry<TiElementDefinition, Text> entry : texts.entrySet())
		{
			// A missing value is shown as an empty string, through the default argument.
			entry.getValue().setText(model.getValue(entry.getKey(), "")); //$NON-NLS-1$
		}
		if (descriptionText != null)
		{
			String description = formPage.getManifestModel().getValue("#desc"); //$NON-NLS-1$
			// A null or "undefined" description shows as empty. Otherwise escaped sequences are
			// unescaped; for example, the stored characters a, \, n, b become "a", a newline, then
			// "b".
			descriptionText.setText(description == null || "undefined".equals(description) ? "" : description //$NON-NLS-1$ //$NON-NLS-2$
					.replace("\\n", "\n").replace("\\r", "\r")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	/**
	 * The id and the name are required.
	 */
	@Override
	public boolean validateSection()
	{
		// Old required messages are removed first, so a field the user has since filled in loses
		// its error.
		IMessageManager messageManager = getManagedForm().getMessageManager();
		messageManager.removeMessage(REQUIRED_MESSAGE_KEY, texts.get(TiElementDefinition.ID));
		messageManager.removeMessage(REQUIRED_MESSAGE_KEY, texts.get(TiElementDefinition.NAME));
		// When the model itself is invalid, false is returned without adding a required message.
		if (!formPage.getTiAppModel().isValid())
		{
			return false;
		}
		for (TiElementDefinition definition : new TiElementDefinition[] { TiElementDefinition.ID,
				TiElementDefinition.NAME })
		{
			Text text = texts.get(definition);
			// A text holding only whitespace counts as empty. The loop returns on the first empty
			// field, so when both are empty only the id is flagged.
			if (text.getText().trim().length() == 0)
			{
				messageManager.addMessage(REQUIRED_MESSAGE_KEY, "The application needs an id and a name", null, //$NON-NLS-1$
						IMessageProvider.ERROR, text);
				return false;
			}
		}
		return true;
	}

	@Override
	public void commit(boolean onSave)
	{
		// The manifest is saved only on an actual save, and only when a manifest model exists.
		if (onSave && formPage.getManifestModel() != null)
		{
			formPage.getManifestModel().save();
		}
		super.commit(onSave);
	}
}
