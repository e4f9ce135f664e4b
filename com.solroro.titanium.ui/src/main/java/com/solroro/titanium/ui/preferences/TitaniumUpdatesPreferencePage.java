package com.solroro.titanium.ui.preferences;

import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.aptana.core.IFilter;
import com.aptana.core.IMap;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.repository.IRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The updates preference page. This preference obtains the user's update stream preference. It also changes the active repositories
 * so that only the update sites of the selected update stream are enabled.
 */
public class TitaniumUpdatesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	private static final String RELEASE_TYPE = "releaseType"; //$NON-NLS-1$

	private Button stableBtn;

	private Button releaseCandidateBtn;

	private Button betaBtn;

	private Button nightlyBtn;

	private UpdateStream selectedUpdateStream;

	private IArtifactRepositoryManager artifactManager;
	private IMetadataRepositoryManager metadataManager;

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench)
	{
	}

	/**
	 * Selects the radio button of the stored update stream preference.
	 */
	private void initialize()
	{
		this.selectedUpdateStream = getUpdateStreamPrefValue();

		switch (selectedUpdateStream)
		{
			case STABLE:
				this.stableBtn.setSelection(true);
				break;
			case RELEASE_CANDIDATE:
				this.releaseCandidateBtn.setSelection(true);
				break;
			case BETA:
				this.betaBtn.setSelection(true);
				break;
			case NIGHTLY:
				this.nightlyBtn.setSelection(true);
				break;
			default:
				break;
		}
	}

	private UpdateStream getUpdateStreamPrefValue()
	{
		String releaseType = Platform.getPreferencesService().getString("com.solroro.titanium.ui", RELEASE_TYPE, UpdateStream.STABLE.name(), null); //$NON-NLS-1$
		return UpdateStream.valueOf(releaseType);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(GridLayoutFactory.fillDefaults().create());
		main.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());

		Link link = new Link(main, SWT.WRAP);
		link.setText(MessageFormat.format(Messages.TitaniumUpdatesPreferencePage_SelectUpdatesPreference, EclipseUtil.getStudioPrefix()));
		link.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				PreferencesUtil.createPreferenceDialogOn(getShell(), "org.eclipse.equinox.internal.p2.ui.sdk.SitesPreferencePage", null, null); //$NON-NLS-1$
			}
		});

		Group updatesGroup = new Group(main, SWT.NONE);
		updatesGroup.setText(Messages.TitaniumUpdatesPreferencePage_InstallUpdatesType);
		updatesGroup.setLayout(GridLayoutFactory.swtDefaults().create());
		updatesGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Set the description label.
		Label updatesDescription = new Label(updatesGroup, SWT.NONE);
		updatesDescription.setText(MessageFormat.format(Messages.TitaniumUpdatesPreferencePage_SelectUpdateStreamLabel, EclipseUtil.getStudioPrefix()));

		UpdateStreamListener updateStreamListener = new UpdateStreamListener();

		// Create the stable update site radio button.
		stableBtn = new Button(updatesGroup, SWT.RADIO);
		stableBtn.setText(Messages.TitaniumUpdatesPreferencePage_Stable);
		stableBtn.setData(RELEASE_TYPE, UpdateStream.STABLE.name());
		stableBtn.addSelectionListener(updateStreamListener);

		// Create the release candidate update site radio button.
		releaseCandidateBtn = new Button(updatesGroup, SWT.RADIO);
		releaseCandidateBtn.setText(Messages.TitaniumUpdatesPreferencePage_ReleaseCandidate);
		releaseCandidateBtn.setData(RELEASE_TYPE, UpdateStream.RELEASE_CANDIDATE.name());
		releaseCandidateBtn.addSelectionListener(updateStreamListener);

		// Create the beta update site radio button.
		betaBtn = new Button(updatesGroup, SWT.RADIO);
		betaBtn.setText(Messages.TitaniumUpdatesPreferencePage_Beta);
		betaBtn.setData(RELEASE_TYPE, UpdateStream.BETA.name());
		betaBtn.addSelectionListener(updateStreamListener);

		// Create the nightly update site radio button.
		nightlyBtn = new Button(updatesGroup, SWT.RADIO);
		nightlyBtn.setText(Messages.TitaniumUpdatesPreferencePage_Nightly);
		nightlyBtn.setData(RELEASE_TYPE, UpdateStream.NIGHTLY.name());
		nightlyBtn.addSelectionListener(updateStreamListener);

		initialize();

		return main;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults()
	{
		stableBtn.setSelection(true);
		releaseCandidateBtn.setSelection(false);
		betaBtn.setSelection(false);
		nightlyBtn.setSelection(false);
		selectedUpdateStream = UpdateStream.STABLE;

		super.performDefaults();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk()
	{
		// do nothing if preference value hasn't changed
		if (selectedUpdateStream == getUpdateStreamPrefValue())
		{
			return true;
		}

		try
		{
			ProvisioningUI provisioningUI = ProvisioningUI.getDefaultUI();
			artifactManager = (IArtifactRepositoryManager) provisioningUI.getSession().getProvisioningAgent().getService(IArtifactRepositoryManager.SERVICE_NAME);
			metadataManager = (IMetadataRepositoryManager) provisioningUI.getSession().getProvisioningAgent().getService(IMetadataRepositoryManager.SERVICE_NAME);

			URI[] enabledRepositories = metadataManager.getKnownRepositories(IMetadataRepositoryManager.REPOSITORIES_ALL);
			Set<URI> repositories = new HashSet<URI>(enabledRepositories.length);
			repositories.addAll(CollectionsUtil.newSet(enabledRepositories));

			// First, disable all the legacy repositories.
			List<URI> legacyUpdateRepositories = filterUpdateSites(repositories, "download.example"); //$NON-NLS-1$
			for (URI updateSite : legacyUpdateRepositories)
			{
				updateRepository(updateSite, false);
			}

			List<URI> previewUpdateRepositories = filterUpdateSites(repositories, ProductP2Repository.REPOSITORY_TEMPLATE_URI_PREFIX.getHost());

			if (CollectionsUtil.isEmpty(previewUpdateRepositories))
			{
				previewUpdateRepositories = CollectionsUtil.newList(new URI[] { ProductP2Repository.getDefaultStudioRepo() });
			}

			updateRepositorySites(selectedUpdateStream, previewUpdateRepositories);

			IEclipsePreferences preferences = EclipseUtil.instanceScope().getNode("com.solroro.titanium.ui"); //$NON-NLS-1$
			preferences.put(RELEASE_TYPE, selectedUpdateStream.name());
			preferences.flush();
		}
		catch (BackingStoreException e)
		{
			IdeLog.logError(TitaniumUIPlugin.getDefault(), Messages.TitaniumUpdatesPreferencePage_UnexpectedError + e.getMessage());
		}
		return super.performOk();
	}

	/**
	 * Returns a listing of all repositories based on the <code>hostName</code> and file <code>URI</code>s that can be disregarded.
	 *
	 * @param repositories
	 * @param hostName
	 * @return
	 */
	private List<URI> filterUpdateSites(Collection<URI> repositories, final String hostName)
	{
		return CollectionsUtil.filter(repositories, new IFilter<URI>()
		{
			public boolean include(URI siteUri)
			{
				if ((!URIUtil.isFileURI(siteUri) && hostName.equals(siteUri.getHost())))
				{
					return true;
				}

				return false;
			}
		});
	}

	/**
	 * Adds the missing update stream repositories of each product and enables only those of the given update stream.
	 *
	 * @param updateStream
	 */
	private void updateRepositorySites(UpdateStream updateStream, List<URI> repositories)
	{
		String updateStreamName = updateStream.getStreamName();

		Set<ProductP2Repository> productRepositories = getProductRepositories(repositories);

		for (ProductP2Repository productRepo : productRepositories)
		{
			for (URI repository : productRepo.getRepositories())
			{
				// Set active if indicates the update stream.
				String repoUpdateStream = URIUtil.lastSegment(repository);
				boolean enabled = updateStreamName.equals(repoUpdateStream);

				if (!metadataManager.contains(repository))
				{
					try
					{
						// Now, add the new repository
						String repoName = productRepo.getRepositoryName() + '-' + repoUpdateStream;
						addRepository(repository, repoName);
					}
					catch (Exception e)
					{
						IdeLog.logError(TitaniumUIPlugin.getDefault(), e);
					}
				}

				updateRepository(repository, enabled);
			}
		}
	}

	/**
	 * Adds the repository to the <code>artifactManager</code> and <code>metadataManager</code> and sets the repository nickname.
	 *
	 * @param repository
	 */
	private void addRepository(URI repository, String repoName)
	{
		artifactManager.addRepository(repository);
		artifactManager.setRepositoryProperty(repository, IRepository.PROP_NICKNAME, repoName);
		metadataManager.addRepository(repository);
		metadataManager.setRepositoryProperty(repository, IRepository.PROP_NICKNAME, repoName);
	}

	/**
	 * Updates the enabled state of the <code>repository</code>
	 *
	 * @param repository
	 * @param enabled
	 */
	private void updateRepository(URI repository, boolean enabled)
	{
		artifactManager.setEnabled(repository, enabled);
		metadataManager.setEnabled(repository, enabled);
	}

	/**
	 * Map's <code>repositories</code> to form the listing of <code>ProductP2Repository</code>. We use the {@link IMetadataRepositoryManager}
	 * nickname property to get the repository name, falling back to the product name.
	 *
	 * @param repositories
	 *            Of the repositories within the designated host
	 * @return Listing of the known product repositories
	 */
	private Set<ProductP2Repository> getProductRepositories(List<URI> repositories)
	{
		Set<ProductP2Repository> productRepositories = new HashSet<ProductP2Repository>();

		CollectionsUtil.map(repositories, productRepositories, new IMap<URI, ProductP2Repository>()
		{
			public ProductP2Repository map(URI repository)
			{
				String productName = getProductName(repository);
				String repoName = metadataManager.getRepositoryProperty(repository, IRepository.PROP_NICKNAME);
				if (repoName == null)
				{
					repoName = EclipseUtil.getProductName();
				}
				return new ProductP2Repository(repoName, productName);
			}
		});

		return productRepositories;
	}

	/**
	 * Returns the repository path relative to the {@link ProductP2Repository#REPOSITORY_TEMPLATE_URI_PREFIX} without its last segment,
	 * which is the update stream, or <code>null</code> if the repository is on another host.
	 *
	 * @param repository
	 * @return
	 */
	private String getProductName(URI repository)
	{
		if (repository.getHost().equals(ProductP2Repository.REPOSITORY_TEMPLATE_URI_PREFIX.getHost()))
		{
			URI relativeUri = URIUtil.makeRelative(repository, ProductP2Repository.REPOSITORY_TEMPLATE_URI_PREFIX);
			if (relativeUri != null)
			{
				IPath repositorySite = org.eclipse.core.filesystem.URIUtil.toPath(relativeUri).removeLastSegments(1);
				if (repositorySite != null)
				{
					return repositorySite.toOSString();
				}
			}
		}

		return null;
	}

	/**
	 * Defines the different types of update streams.
	 *
	 */
	enum UpdateStream
	{
		STABLE("stable"), RELEASE_CANDIDATE("rc"), BETA("beta"), NIGHTLY("nightly"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		private String streamName;

		private UpdateStream(String streamName)
		{
			this.streamName = streamName;
		}

		/**
		 * Update feed name.
		 *
		 * @return
		 */
		public String getStreamName()
		{
			return streamName;
		}
	}

	/**
	 * UpdateStreamListener - listen for changes in the update streams.
	 *
	 */
	class UpdateStreamListener extends SelectionAdapter
	{

		/*
		 * (non-Javadoc)
		 *
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e)
		{
			if (e.getSource() instanceof Button)
			{
				Button selectedButton = (Button) e.getSource();
				selectedUpdateStream = UpdateStream.valueOf((String) selectedButton.getData(RELEASE_TYPE));
			}
		}
	}
}
