/*
 * Lists keystore paths from the plugin's KeystoreManager in a table, with buttons to add an
 * existing file, create one, or remove the selected rows. Each button calls its handler at once,
 * and the page has no Default or Apply buttons. Adding registers the path with the manager and
 * appends a row only when the manager returns an OK status. Removing unregisters every selected
 * path, then deletes those rows. Creating appends the path returned by CreateKeystoreDialog
 * without calling the manager from this class.
 */
package com.solroro.titanium.mobile.ui.preferences;

import com.solroro.titanium.mobile.KeystoreManager;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.ui.android.wizard.CreateKeystoreDialog;
import com.aptana.core.util.StringUtil;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class KeystorePreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private Table keystoreTable;
    private Button addButton;
    private Button removeButton;

    public KeystorePreferencePage() 
    {
    }

    public void init(IWorkbench workbench) 
    {
        // Keystore changes happen immediately through the buttons, so Default and Apply would have
        // nothing to act on.
        noDefaultAndApplyButton();
        setDescription(Messages.KeystorePreferencePage_Description);
    }

    @Override
    protected Control createContents(Composite ancestor) 
    {
        Composite parent = new Composite(ancestor, SWT.NONE);
        // Two columns: the table on the left and the button column on the right; the label above
        // spans both.
        GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(2).applyTo(parent);
        GridDataFactory.fillDefaults().applyTo(parent);
        
        // Label
        Label l1 = new Label(parent, SWT.NONE);
        l1.setText(Messages.KeystorePreferencePage_TableLabel);
        GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        data.horizontalSpan = 2;
        l1.setLayoutData(data);
        
        // Table
        keystoreTable = new Table(parent, SWT.MULTI | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Height hint of 300 pixels for the table.
        gd.heightHint = 300;
        keystoreTable.setLayoutData(gd);
        // Every selection change re-evaluates whether Remove is enabled.
        keystoreTable.addListener(SWT.Selection, new Listener() {
            
            public void handleEvent(Event e) 
            {
                handleSelection();
            }
        });
        
        // Buttons
        Composite buttons = new Composite(parent, SWT.NONE);
        buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(buttons);
        
        addButton = new Button(buttons, SWT.PUSH);
        addButton.setText(Messages.KeystorePreferencePage_AddExistingLabel);
        addButton.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) 
            {
                addKeystore();
            }
        });
        
        Button createButton = new Button(buttons, SWT.PUSH);
        createButton.setText(Messages.KeystorePreferencePage_CreateLabel);
        createButton.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e) 
            {
                createKeystore();
            }
        });
        
        removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setText(Messages.KeystorePreferencePage_RemoveLabel);
        // Disabled until handleSelection sees at least one selected row.
        removeButton.setEnabled(false);
        removeButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) 
            {
                removeKeystore();
            }
        });
        
        // The table is filled once, when the page is built.
        fillTable(getKeystores());
        
        // The dialog font is applied before setButtonLayoutData so button sizes are computed with
        // it.
        Dialog.applyDialogFont(ancestor);
        setButtonLayoutData(addButton);
        setButtonLayoutData(createButton);
        setButtonLayoutData(removeButton);
        
        return parent;
    }
    
    protected Collection<IPath> getKeystores()
    {
        return getKeystoreManager().getKeystores();
    }
    
    private void fillTable(Collection<IPath> keystorePaths)
    {
        for (IPath keystorePath : keystorePaths) 
        {
            TableItem item = new TableItem(keystoreTable, SWT.NONE);
            item.setText(keystorePath.toOSString());
        }
    }
    
    private void addKeystore()
    {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        // Cancelling the dialog yields no path, and the method returns without changes.
        String result = dialog.open();
        
        if (StringUtil.isEmpty(result)) 
        {
            return;
        }
        
        IPath path = Path.fromOSString(result);
        // A row appears only if the manager accepts the path; a non-OK status is dropped without
        // any message.
        IStatus status = getKeystoreManager().add(path);
        
        if (status.isOK()) 
        {
            TableItem item = new TableItem(keystoreTable, SWT.NONE);
            item.setText(result);
        }
    }
    
    protected KeystoreManager getKeystoreManager()
    {
        return MobilePlugin.getDefault().getKeystoreManager();
    }
    
    private void createKeystore()
    {
        CreateKeystoreDialog dialog = new CreateKeystoreDialog(getShell());
        dialog.open();
        
        // Anything other than OK, such as cancel, leaves the table unchanged.
        if (dialog.getReturnCode() != Window.OK) 
        {
            return;
        }
        
        String file = dialog.getKeystoreFile();
        if (StringUtil.isEmpty(file)) 
        {
            return;
        }
        
        // The new keystore path is appended as a row; this method makes no KeystoreManager call.
        TableItem item = new TableItem(keystoreTable, SWT.NONE);
        item.setText(file);
    }
    
    private void removeKeystore()
    {
        // Indices are captured before unregistering so the same rows are removed from the table
        // afterwards.
        int[] selection = keystoreTable.getSelectionIndices();
        
        for (TableItem item : keystoreTable.getSelection()) 
        {
            String path = item.getText();
            // The row text holds the OS path string, so it is parsed back into the IPath the
            // manager was given.
            getKeystoreManager().remove(Path.fromOSString(path));
        }
        
        keystoreTable.remove(selection);
    }
    
    private void handleSelection()
    {
        // Remove is enabled only while at least one row is selected.
        removeButton.setEnabled(keystoreTable.getSelectionCount() > 0);
    }
}
