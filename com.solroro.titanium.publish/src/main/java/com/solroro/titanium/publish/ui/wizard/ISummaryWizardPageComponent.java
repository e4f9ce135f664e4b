package com.solroro.titanium.publish.ui.wizard;

import com.aptana.core.util.StatusCollector;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A publish type's own controls on the summary page.
 */
public interface ISummaryWizardPageComponent
{
	void createContents(Composite parent, Map<String, Object> model, StatusCollector status);

	List<Control> getLeftAlignedControls();
}
