// Stand-in for the base IDE's preview server chooser: a list of the known web servers, with buttons
// to name a new one and to rename the chosen one. No server chosen means the built-in one.
package com.aptana.preview.ui.properties;

import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.IServerManager;
import com.aptana.webserver.core.WebServerCorePlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class PreviewSettingComposite extends Composite
{
	public interface Listener
	{
		void previewSettingModified();
	}

	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final IServerManager manager = WebServerCorePlugin.getDefault().getServerManager();
	private final Combo serversCombo;
	private final Button editButton;
	private final Button newButton;
	private List<IServer> servers;

	public PreviewSettingComposite(Composite parent)
	{
		super(parent, SWT.NONE);
		setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		serversCombo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		serversCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		serversCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				changed();
			}
		});
		editButton = new Button(this, SWT.PUSH);
		editButton.setText("Edit..."); //$NON-NLS-1$
		editButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				IServer server = getSelectedServer();
				String name = askName(server.getName());
				if (name != null)
				{
					manager.rename(server, name);
					load(manager.findServerByName(name));
				}
			}
		});
		newButton = new Button(this, SWT.PUSH);
		newButton.setText("New..."); //$NON-NLS-1$
		newButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				String name = askName(""); //$NON-NLS-1$
				if (name != null)
				{
					load(manager.add(name));
				}
			}
		});
		load(null);
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	public Button getEditButton()
	{
		return editButton;
	}

	public Button getNewButton()
	{
		return newButton;
	}

	public IServer getSelectedServer()
	{
		return servers.get(Math.max(serversCombo.getSelectionIndex(), 0));
	}

	/** Null, or a server that is not known, chooses the built-in server. */
	public void setSelectedServer(IServer server)
	{
		serversCombo.select(Math.max(servers.indexOf(server), 0));
		editButton.setEnabled(serversCombo.getSelectionIndex() > 0);
	}

	private void load(IServer selected)
	{
		servers = manager.getServers();
		serversCombo.removeAll();
		for (IServer server : servers)
		{
			serversCombo.add(server.getName());
		}
		setSelectedServer(selected);
		changed();
	}

	private void changed()
	{
		editButton.setEnabled(serversCombo.getSelectionIndex() > 0);
		for (Listener listener : listeners)
		{
			listener.previewSettingModified();
		}
	}

	/** The name the user typed for a server, or null when cancelled. */
	private String askName(String name)
	{
		InputDialog dialog = new InputDialog(getShell(), "Web Server", "Name:", name, newName -> newName.trim() //$NON-NLS-1$ //$NON-NLS-2$
				.isEmpty() || manager.findServerByName(newName.trim()) != null ? "Enter a name no other server has" : null); //$NON-NLS-1$
		return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
	}
}
