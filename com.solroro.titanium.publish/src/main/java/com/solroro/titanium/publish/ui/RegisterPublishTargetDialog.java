/*
 * Provides the shared dialog for registering a new publish target, or for editing one passed in
 * through setPublishTarget before opening. Subclasses supply the publish type id, their own fields
 * via createProviderContents, and the validate and save steps. okPressed stores whatever
 * publishTarget holds after savePublishTarget returns. Every edit of the name text runs validate,
 * which shows an error and keeps OK disabled until the name is non-empty and not taken. On OK, the
 * old target is deleted and the new one added through the publish manager, and the old one is
 * restored if the add fails.
 */
package com.solroro.titanium.publish.ui;

import com.solroro.titanium.publish.IPublishTarget;
import com.solroro.titanium.publish.IPublishType;
import com.solroro.titanium.publish.PublishException;
import com.solroro.titanium.publish.PublishManager;
import com.solroro.titanium.publish.TitaniumPublishPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.ImageDecoratorUtil;
import com.aptana.ui.util.UIUtils;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class RegisterPublishTargetDialog extends TitleAreaDialog implements DisposeListener {
	
	protected Text publishTargetText;
	protected Label publishTargetName;
	protected IPublishTarget publishTarget;
	protected PublishManager publishManager;
	/**
	 * Protected, so subclass fields can register the same listener to re-run validation on change.
	 */
	protected ModifyListener textChangeAdapter = new ModifyListener() {
		
		public void modifyText(ModifyEvent e) {
			validate();
		}
	};
	
	/**
	 * Created from the type's wizard icon and disposed in widgetDisposed when the dialog area's
	 * parent goes away.
	 */
	private Image titleImage;
	
	protected RegisterPublishTargetDialog()
	{
		super(UIUtils.getActiveShell());
		this.publishManager = TitaniumPublishPlugin.getDefault().getPublishManager();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage(getDescription());
		setTitle(Messages.RegisterPublishTargetDialog_Message);
		IPublishType publishType = publishManager.getPublishType(getPublishTypeId());
		if (publishType != null) {
			ImageDescriptor wizardIcon = publishType.getWizardIcon();
			if (wizardIcon != null) {
				// Decorate the image and create from composite
				titleImage = ImageDecoratorUtil.getCompositeWizbanDescriptor(wizardIcon).createImage();
			}
		}
		setTitleImage(titleImage);
		
		// Ties the title image's lifetime to the parent composite.
		parent.addDisposeListener(this);
		
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite contents = new Composite(composite, SWT.NULL);
		
        contents.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
        contents.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
        publishTargetName = new Label(contents, SWT.NONE);
		publishTargetName.setText(Messages.RegisterPublishTargetDialog_App_Store_Url_label);
		
		publishTargetText = new Text(contents, SWT.BORDER | SWT.SINGLE);
		// The existing name is filled in before the modify listener is added, so prefilling an
		// edit does not run validate.
		if (publishTarget != null)
		{
			String name = publishTarget.getName();
			if (!StringUtil.isEmpty(name))
			{
				publishTargetText.setText(name);
			}
		}
		publishTargetText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		publishTargetText.addModifyListener(textChangeAdapter);

		// Hook for subclass fields, added to the same two-column grid after the name row.
		createProviderContents(contents);

		if (publishType != null) {
			publishType.createBrandingControls(contents);
		}

		return contents;
	}
	
	protected void createProviderContents(Composite contents)
	{		
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		
		Button okButton = getButton(IDialogConstants.OK_ID);
		// A new target starts with OK disabled because its name is still empty. When editing, OK
		// stays enabled until a change fails validation.
		if (okButton != null && publishTarget == null)
		{
			okButton.setEnabled(false);
		}
	}
	
	protected abstract String getPublishTypeId();
	
	/**
	 * Uses the publish type's own description, falling back to the generic text when the type is
	 * unknown or has none.
	 */
	private String getDescription()
	{
		String desc = null;
		if (publishManager != null)
		{
			IPublishType type = publishManager.getPublishType(getPublishTypeId());
			if (type != null)
			{
				desc = type.getDescription();
			}
		}
		if (StringUtil.isEmpty(desc)) {
			return Messages.RegisterPublishTargetDialog_Description;
		}
		return desc;
	}

	/**
	 * Runs on every text change. An empty name takes precedence over the duplicate check, and OK
	 * is enabled exactly when no error is set.
	 */
	private void validate()
	{
		String errorMessage = null;
		if (StringUtil.isEmpty(publishTargetText.getText()))
		{
			errorMessage = Messages.RegisterPublishTargetDialog_Error_App_Store_Url;
		}
		else
		{
			errorMessage = calculateErrorMessage();
		}
		setErrorMessage(errorMessage);			
		
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			okButton.setEnabled(errorMessage == null);
		}

	}
	
	/**
	 * Matches the name case-insensitively against the type's existing targets. The identity check
	 * skips the target being edited: renaming "Main" to "main" passes, while a new target named
	 * "MAIN" is rejected when "Main" exists.
	 */
	protected String calculateErrorMessage()
	{
		if (publishManager != null) 
		{
			List<IPublishTarget> publishTargets = publishManager.getPublishTargets(getPublishTypeId());
			for (IPublishTarget target : publishTargets)
			{
				if (target.getName().equalsIgnoreCase(publishTargetText.getText()))
				{
					// Don't flag an error if the publish target is the one youre editing
					if (target != publishTarget)
					{
						return Messages.RegisterPublishTargetDialog_Duplicate_target_error;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	protected void okPressed()
	{
		// A failed subclass check shows the store error and leaves the dialog open without saving.
		boolean result = validatePublishTarget();
		
		if (result)
		{
			// Captured before savePublishTarget, so the original can still be deleted, or restored
			// afterwards.
			IPublishTarget oldAppStore = publishTarget;
			savePublishTarget();
			
			// In case of edit, remove the old store
			if (oldAppStore != null)
			{
				// It is deleted before the add. If the add then fails, the old target is added
				// back and the dialog stays open showing the error.
				publishManager.deletePublishTarget(oldAppStore);
			}
			
			try {
				// Registers the target from its name, properties and type.
				publishManager.addPublishTarget(publishTarget.getName(), publishTarget.getProperties(), publishTarget.getType());
			} catch (PublishException e) {
				IdeLog.logError(TitaniumPublishPlugin.getDefault(), Messages.RegisterPublishTargetDialog_Error_App_Store, e);
				if (oldAppStore != null)
				{
					try {
						publishManager.addPublishTarget(oldAppStore.getName(), oldAppStore.getProperties(), oldAppStore.getType());
					} catch (PublishException restoreError) {
						IdeLog.logError(TitaniumPublishPlugin.getDefault(), Messages.RegisterPublishTargetDialog_Error_App_Store, restoreError);
					}
					// Pointing publishTarget back at the original makes a retry treat it again as
					// an edit of that target.
					publishTarget = oldAppStore;
				}
				setErrorMessage(Messages.RegisterPublishTargetDialog_Error_App_Store);
				return;
			}
			
			// The dialog closes only after the add has succeeded.
			super.okPressed();
		}
		else
		{
			setErrorMessage(Messages.RegisterPublishTargetDialog_Error_App_Store);
		}

	}
	
	protected abstract boolean validatePublishTarget();
	
	protected abstract void savePublishTarget();

	public IPublishTarget getPublishTarget() {
		return publishTarget;
	}

	public void setPublishTarget(IPublishTarget publishTarget) {
		this.publishTarget = publishTarget;
	}

	/**
	 * Releases the title image; the null check and reset make a repeated dispose event harmless.
	 */
	public void widgetDisposed(DisposeEvent e) {
		if (titleImage != null) {
			titleImage.dispose();
			titleImage = null;
		}
	}

}
