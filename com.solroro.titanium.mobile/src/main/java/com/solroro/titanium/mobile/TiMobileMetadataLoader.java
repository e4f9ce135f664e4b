/*
 * Background job that visits every accessible workspace project and updates those with the mobile
 * nature. For each one, updateProject refreshes it and loads tiapp.xml and, if present, the
 * manifest. It then reconciles them against the available SDKs and the project's SDK. Next it
 * fills in any missing deployment-target flags from the targets detected on disk, and writes
 * tiapp.xml back only if the model changed. Last, it imports content assist metadata. Errors for
 * one project are logged and do not stop the others.
 */
package com.solroro.titanium.mobile;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.TiAppReconciler;
import com.solroro.titanium.core.TiElementDefinition;
import com.solroro.titanium.core.TiModelFactory;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.IMobilePlatform;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.core.tiapp.TiManifestModel;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class TiMobileMetadataLoader extends Job
{
	public TiMobileMetadataLoader()
	{
		super(MessageFormat.format(Messages.TiMobileMetadataLoader_Load_TiMobile_Metadata,
				EclipseUtil.getStudioPrefix()));
		// LONG priority lets shorter jobs run ahead of this whole-workspace scan.
		setPriority(Job.LONG);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] allProjects = workspace.getRoot().getProjects();
		// With no projects, the job does nothing and still reports OK.
		if (allProjects != null && allProjects.length > 0)
		{
			// There is one work unit per project. Inaccessible projects still use up their unit
			// through worked(1), so progress reaches the total.
			SubMonitor subMonitor = SubMonitor.convert(monitor, allProjects.length);
			for (IProject project : allProjects)
			{
				if (project.isAccessible())
				{
					updateProject(subMonitor.newChild(1), project);
				}
				else
				{
					subMonitor.worked(1);
				}
			}
			subMonitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Public, so a single project can be updated without scheduling the job.
	 */
	public void updateProject(IProgressMonitor monitor, IProject proj)
	{
		try
		{
			// hasNature throws CoreException for a closed or missing project. The outer catch
			// ignores it, so such projects are skipped quietly.
			if (proj.hasNature("com.solroro.titanium.mobile.nature"))
			{
				try
				{
					// Depth 1 refreshes the project and its direct children, so the checks for
					// tiapp.xml and the manifest match the file system.
					proj.refreshLocal(1, monitor);
					IFile tiappFile = proj.getFile("tiapp.xml");
					IFile manifestFile = proj.getFile("manifest");
					if (tiappFile.exists())
					{
						ITiAppModel tiAppModel = TiModelFactory.createTiAppModel(tiappFile.getLocation());
						// The manifest is optional, and null is passed to the reconciler when it
						// is absent.
						TiManifestModel mModel = (manifestFile.exists()) ? TiModelFactory
								.createTiManifestModel(manifestFile.getLocation()) : null;
						TiAppReconciler.collectAndRepair(tiAppModel, mModel,
								TitaniumMobileSDKLocator.getInstance().getAvailable(),
								TitaniumMobileSDKTools.getProjectSDK(proj));

						Set<String> targets = MobileDeployTargetsDetector.detect(proj.getLocation());

						// Set deploy targets
						String xpath = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
								+ StringUtil.quote("android");
						String currentValue = tiAppModel
								.getValue(TiElementDefinition.DEPLOYMENT_TARGET, xpath, null);
						// A value is written only when tiapp.xml has none, so existing target
						// choices are never overwritten.
						if (currentValue == null)
						{
							tiAppModel.setValue(TiElementDefinition.DEPLOYMENT_TARGET, xpath,
									Boolean.toString(targets.contains("android")), true);
						}
						xpath = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
								+ StringUtil.quote("blackberry");
						currentValue = tiAppModel.getValue(TiElementDefinition.DEPLOYMENT_TARGET, xpath,
								null);
						if (currentValue == null)
						{
							tiAppModel.setValue(TiElementDefinition.DEPLOYMENT_TARGET, xpath,
									Boolean.toString(targets.contains("blackberry")), true);
						}
						xpath = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
								+ StringUtil.quote("ipad");
						currentValue = tiAppModel.getValue(TiElementDefinition.DEPLOYMENT_TARGET, xpath,
								null);
						// iPad is enabled if either ipad or iphone was detected. For example,
						// detected targets {"iphone"} set both ipad and iphone to "true".
						if (currentValue == null)
						{
							tiAppModel.setValue(
									TiElementDefinition.DEPLOYMENT_TARGET,
									xpath,
									Boolean.toString(targets.contains("ipad")
											|| targets.contains("iphone")), true);
						}
						xpath = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
								+ StringUtil.quote("iphone");
						currentValue = tiAppModel.getValue(TiElementDefinition.DEPLOYMENT_TARGET, xpath,
								null);
						if (currentValue == null)
						{
							tiAppModel.setValue(TiElementDefinition.DEPLOYMENT_TARGET, xpath,
									Boolean.toString(targets.contains("iphone")), true);
						}
						// go through all registered platforms
						TitaniumCorePlugin plugin = TitaniumCorePlugin.getDefault();
						// Every registered platform type gets the same fill-if-missing treatment,
						// using its own type string as the target key.
						for (IMobilePlatform platform : plugin.getMobilePlatformRegistry().getAllPlatforms())
						{
							String platformType = platform.getType();
							xpath = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
									+ StringUtil.quote(platformType);
							currentValue = tiAppModel.getValue(TiElementDefinition.DEPLOYMENT_TARGET,
									xpath, null);
							if (currentValue == null)
							{
								tiAppModel.setValue(TiElementDefinition.DEPLOYMENT_TARGET, xpath,
										Boolean.toString(targets.contains(platformType)), true);
							}
						}
						// The file is rewritten only when a setValue or the reconcile step changed
						// the model.
						if (tiAppModel.isDirty())
						{
							String xml = tiAppModel.toXML();
							if (xml != null)
							{
								// The XML is written as UTF-8 with no update flags, and the file
								// is refreshed afterward at depth zero.
								tiappFile.setContents(
										new ByteArrayInputStream(xml.getBytes("UTF-8")), 0,
										null);
								tiappFile.refreshLocal(0, monitor);
							}
						}
					}
					// Runs for every project with the mobile nature, even one without tiapp.xml.
					ContentAssistMetadataUtils.importContentAssistMetadata(proj, monitor);
				}
				catch (Exception e)
				{
					// Any failure here skips the remaining steps for this project only.
					IdeLog.logError(MobilePlugin.getDefault(), e);
				}
			}
		}
		catch (CoreException e)
		{
			// ignore
		}
	}
}
