/*
 * Generates models. createAdditionalControls adds an adapter combo and a two-column table that
 * edits the columns list in place. The table's editing support keeps one empty row at the end of
 * that list. getCommandArguments later turns the chosen adapter and every named row into the CLI
 * arguments.
 */
package com.solroro.titanium.alloy.internal.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.aptana.core.util.StringUtil;

/**
 * Generates a model with "alloy generate model NAME ADAPTER [COLUMN:TYPE ...]", written as app/models/NAME.js. The
 * columns are typed into a table whose last row is always empty; a row without a name is left out.
 */
public class AlloyModelDialog extends BaseAlloyGenerationDialog
{
	/**
	 * The first entry is the default, matching both the field's start value and the combo's
	 * initial selection.
	 */
	private static final String[] ADAPTERS = { "sql", "properties" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String DEFAULT_TYPE = "string"; //$NON-NLS-1$

	private String adapter = ADAPTERS[0];
	/**
	 * Each row is a two-element array: index 0 is the column name and index 1 its type. Cell edits
	 * change these arrays directly.
	 */
	private final List<String[]> columns = new ArrayList<String[]>();

	/**
	 * @param appFolder
	 *            the app folder of the Alloy project, which holds models
	 */
	public AlloyModelDialog(IPath appFolder)
	{
		super(new IPath[] { appFolder.append("models") }, Messages.AlloyModelDialog_modelDialogTitle, //$NON-NLS-1$
				Messages.AlloyModelDialog_modelDialogDescription);
		// Starts with one blank row so the table has a row to type into.
		columns.add(new String[] { StringUtil.EMPTY, DEFAULT_TYPE });
	}

	@Override
	protected void createAdditionalControls(Composite parent)
	{
		new Label(parent, SWT.NONE).setText(StringUtil.makeFormLabel(Messages.AlloyModelDialog_modelAdapterLabel));
		final Combo adapters = new Combo(parent, SWT.READ_ONLY);
		adapters.setItems(ADAPTERS);
		adapters.select(0);
		// The combo is read-only, so the adapter is always one of ADAPTERS.
		adapters.addModifyListener(e -> adapter = adapters.getText());

		Label label = new Label(parent, SWT.NONE);
		label.setText(StringUtil.makeFormLabel(Messages.AlloyModelDialog_columnsLabel));
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);
		final TableViewer table = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.getTable().setHeaderVisible(true);
		table.getTable().setLinesVisible(true);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 120).applyTo(table.getControl());
		table.setContentProvider(ArrayContentProvider.getInstance());
		addColumn(table, Messages.AlloyModelDialog_modelNameColumn, 0);
		addColumn(table, Messages.AlloyModelDialog_modelTypeColumn, 1);
		// The list itself is the table input, so rows appended by setValue appear after refresh.
		table.setInput(columns);
	}

	/**
	 * field is the row index (0 for name, 1 for type) that this column shows and edits.
	 */
	private void addColumn(final TableViewer table, String title, final int field)
	{
		TableViewerColumn column = new TableViewerColumn(table, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(160);
		column.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return ((String[]) element)[field];
			}
		});
		column.setEditingSupport(new EditingSupport(table)
		{
			@Override
			protected CellEditor getCellEditor(Object element)
			{
				// Creates a new text editor for each edit.
				return new TextCellEditor(table.getTable());
			}

			@Override
			protected boolean canEdit(Object element)
			{
				return true;
			}

			@Override
			protected Object getValue(Object element)
			{
				return ((String[]) element)[field];
			}

			@Override
			protected void setValue(Object element, Object value)
			{
				((String[]) element)[field] = ((String) value).trim();
				// The edited value was trimmed first, so a name of spaces counts as empty. Only
				// the name of the last row decides: for example, [("", string)] with "id" typed as
				// its name becomes [("id", string), ("", string)]. A type typed into the blank row
				// adds nothing.
				if (!StringUtil.isEmpty(columns.get(columns.size() - 1)[0]))
				{
					columns.add(new String[] { StringUtil.EMPTY, DEFAULT_TYPE });
				}
				table.refresh();
			}
		});
	}

	@Override
	protected IPath[] getPathsToOpen()
	{
		// A single file, NAME.js, in the models folder.
		return new IPath[] { getContainersPaths()[0].append(getAlloyResourceName() + JS_EXTENSION) };
	}

	@Override
	protected String[] getCommandArguments()
	{
		List<String> args = new ArrayList<String>();
		args.add("generate"); //$NON-NLS-1$
		args.add("model"); //$NON-NLS-1$
		args.add(getAlloyResourceName());
		args.add(adapter);
		// Rows keep their table order; a row whose name is empty, including the trailing blank
		// row, is left out.
		for (String[] column : columns)
		{
			if (!StringUtil.isEmpty(column[0]))
			{
				// A cleared type falls back to "string". For example, name book, adapter sql and
				// rows ("id", ""), ("title", "text") give generate model book sql id:string
				// title:text.
				args.add(column[0] + ':' + (StringUtil.isEmpty(column[1]) ? DEFAULT_TYPE : column[1]));
			}
		}
		return args.toArray(new String[args.size()]);
	}

	@Override
	public String getAlloyResourceType()
	{
		return Messages.AlloyModelDialog_modelResourceTypeLabel;
	}
}
