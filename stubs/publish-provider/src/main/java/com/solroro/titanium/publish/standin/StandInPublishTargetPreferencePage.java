// Stand-in for the vendor's publish provider: its registered stores, listed by name.
package com.solroro.titanium.publish.standin;

import com.solroro.titanium.publish.IPublishTarget;
import com.solroro.titanium.publish.preferences.AbstractPublishTargetPreferencePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class StandInPublishTargetPreferencePage extends AbstractPublishTargetPreferencePage
{
	@Override
	protected void createPublishTargetTableColumns(Table table)
	{
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("Store"); //$NON-NLS-1$
		column.setWidth(300);
	}

	@Override
	protected DefaultPublishTargetLabelProvider createPublishTargetLabelProvider()
	{
		return new DefaultPublishTargetLabelProvider()
		{
			@Override
			public String getColumnText(Object element, int columnIndex)
			{
				return ((IPublishTarget) element).getName();
			}
		};
	}

	@Override
	protected String getPublishTypeId()
	{
		return StandInPublishType.ID;
	}
}
