/*
 * Creates launch configurations that run a Node.js ACS project as a local server, naming the
 * configuration type and filling two default attributes: a server port and a working directory.
 * The working directory comes from the project selected in the workbench when the defaults are
 * set.
 */
package com.solroro.titanium.acs.ui.launch;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.solroro.titanium.acs.ui.ACSUIPlugin;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.SocketUtil;
import com.aptana.ui.util.UIUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class NodeACSRunLocalLaunchShortcut extends AbstractTitaniumLaunchShortcut
{
    @Override
    protected String getLaunchConfigurationTypeId()
    {
        return "com.solroro.titanium.acs.run.local.server.launchConfigurationType"; //$NON-NLS-1$
    }

    @Override
    protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        // 8080 is kept only if the local host name cannot be resolved; otherwise SocketUtil
        // supplies a port for the local address.
        int port = 8080;
        try
        {
            port = SocketUtil.findFreePort(InetAddress.getLocalHost());
        }
        catch (UnknownHostException e)
        {
            IdeLog.logError(ACSUIPlugin.getDefault(), e);
        }

        configuration.setAttribute("local.accs.port", port); //$NON-NLS-1$
        // The working directory is the service location of the selected project.
        INodeACSManager nm = ACSCorePlugin.getDefault().getNodeACSManager();
        IProject project = UIUtils.getSelectedProject();
        // toPortableString gives a slash-separated path, so the stored attribute has the same form
        // on every platform.
        IPath wd = nm.getServiceLocation(project);
        configuration.setAttribute("working_directory", wd.toPortableString()); //$NON-NLS-1$
    }
}
