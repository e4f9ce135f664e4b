package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.ITiAppModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * The XML text of tiapp.xml. It shows the model's changes from the form page when it becomes
 * active and writes them into the file when saved; the text typed on it goes into the model, and
 * onto the form page, when it is left or saved.
 */
public class TiAppXMLSourcePage extends TextEditor implements IFormPage
{
	private FormEditor editor;
	private String id;
	private ITiAppModel model;
	private int index;
	private boolean active;
	private Control control;
	/**
	 * The text of the document when it last matched the model; null until the page is first shown or
	 * saved.
	 */
	private String text;

	public TiAppXMLSourcePage(FormEditor editor, String id, ITiAppModel model)
	{
		this.editor = editor;
		this.id = id;
		this.model = model;
	}

	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		Control[] children = parent.getChildren();
		control = children[children.length - 1];
	}

	/**
	 * Puts the model's XML into the document when the form page changed it.
	 */
	private void updateDocument()
	{
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		String xml = model.isDirty() ? model.toXML() : null;
		if (document != null && xml != null && !xml.equals(document.get()))
		{
			document.set(xml);
		}
		text = (document == null) ? null : document.get();
	}

	/**
	 * Reads the text typed since the document last matched the model into the model, and marks the
	 * form page's sections stale, so they read the model when that page is (or becomes) active.
	 */
	private void updateModel()
	{
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		if (document != null && text != null && !text.equals(document.get()) && model.load(document.get()))
		{
			text = document.get();
			for (IFormPart part : editor.findPage(TiAppFormPage.PAGE_ID).getManagedForm().getParts())
			{
				((AbstractFormPart) part).markStale();
			}
		}
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor)
	{
		updateDocument();
		super.doSave(progressMonitor);
	}

	public void initialize(FormEditor editor)
	{
		this.editor = editor;
	}

	public FormEditor getEditor()
	{
		return editor;
	}

	public IManagedForm getManagedForm()
	{
		return null;
	}

	public void setActive(boolean active)
	{
		if (active)
		{
			updateDocument();
		}
		else
		{
			updateModel();
		}
		this.active = active;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean canLeaveThePage()
	{
		return true;
	}

	public Control getPartControl()
	{
		return control;
	}

	public String getId()
	{
		return id;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public boolean isEditor()
	{
		return true;
	}

	public boolean selectReveal(Object object)
	{
		return false;
	}
}
