/*
 * Runs the login and sign-up splash screen that must finish before the workbench opens. init
 * builds every page and the progress area, then starts a background thread that tries to restore a
 * saved user. It then blocks in doEventLoop until the authenticated field is set. Worker threads,
 * for startup, login and sign-up, and the proxy links never touch widgets. They write the volatile
 * status field and wake the display, and the loop on the UI thread then runs the handler for that
 * status. Each handler resets status to NONE so it runs once. Accepted proxy settings are kept in
 * a static field and written to JVM system properties.
 */
package com.solroro.titanium.rcp.handlers;

import com.solroro.titanium.core.DevPurpose;
import com.solroro.titanium.core.SignupException;
import com.solroro.titanium.core.SimpleProxyAuthenticator;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumUserManager;
import com.solroro.titanium.core.user.LoginException;
import com.solroro.titanium.rcp.IdePlugin;
import com.solroro.titanium.rcp.internal.ProxyData;
import com.solroro.titanium.rcp.internal.ProxyEntryDialog;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.dialogs.HyperlinkMessageDialog;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;

import java.net.Authenticator;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.IBrowserDescriptor;
import org.eclipse.ui.internal.browser.SystemBrowserDescriptor;
import org.eclipse.ui.internal.browser.SystemBrowserInstance;
import org.eclipse.ui.splash.AbstractSplashHandler;

/**
 * A RCP splash screen handler for the Titanium IDE. It will wait for login to complete before proceeding with
 * opening the workbench.
 */
public class TitaniumSplashHandler extends AbstractSplashHandler
{
	/**
	 * Link targets opened from the form and the disclaimer. The disclaimer link is found inside
	 * the localized disclaimer message by exact text, so that message must contain this string
	 * verbatim.
	 */
	private static final String TERMS_OF_SERVICE_URL = "http://studio.vendor.example/license.html"; //$NON-NLS-1$
	private static final String PRIVATE_POLICY_URL = "http://www.vendor.example/legal/privacy-policy"; //$NON-NLS-1$
	private static final String RESET_PASSWORD_URL = "https://my.vendor.example/auth/reset"; //$NON-NLS-1$
	private static final String TROUBLESHOOTING_URL = "http://go.vendor.example/Errors+Logging+In"; //$NON-NLS-1$
	private static final String DISCLAIMER_URL = "http://www.vendor.example/privacy/"; //$NON-NLS-1$

	/**
	 * Width hint, in pixels, for the login page text fields.
	 */
	private static final int TEXT_WIDTH_HINT = 180;
	private static final String SEPARATOR = "|"; //$NON-NLS-1$

	/**
	 * NONE means no form page is shown, as while progress is displayed.
	 */
	private enum Page
	{
		OPTIONS, LOGIN, SIGNUP, NONE
	}

	/**
	 * Results handed from worker threads and link handlers to doEventLoop; NONE means nothing is
	 * pending and the loop may sleep.
	 */
	private enum Status
	{
		USER_LOADED, USER_NOT_LOADED, LOGIN_SUCCESS, LOGIN_FAILURE, LOGIN_OFFLINE, SIGNUP_SUCCESS, SIGNUP_FAILURE, SIGNUP_OFFLINE, PROXY_SETUP, NONE
	}

	/**
	 * Volatile so that a value written by a worker thread is seen by the UI thread's event loop.
	 */
	private volatile Status status = Status.NONE;

	private Composite wrapperComposite;
	private Composite pageMain;
	private Composite optionsPage;
	private Composite loginPage;
	private Composite signupPage;
	private Composite progressMain;

	/**
	 * Starts as null, so the first setPage call, even with NONE, always applies its layout
	 * changes.
	 */
	private Page currentPage;

	// options page controls
	private Button existingAccountButton;
	private Button newAccountButton;
	private Button optionsOkButton;

	// login page controls
	private Text loginUsernameText;
	private Text loginPasswordText;
	private Button loginOkButton;
	private Composite linksComposite;

	// signup page controls
	private Text signupUsernameText;
	private Text firstNameText;
	private Text lastNameText;
	private Text signupPasswordText;
	private Text signupConfirmPasswordText;
	private Combo signupUsageCombo;
	private Button licenseCheckbox;
	private Composite signupButtonsComp;
	private Button signupLoginButton;

	/**
	 * Reassigned by every createOKButton call, so after init it holds the last OK button created,
	 * the sign-up page's.
	 */
	private Button okButton;
	private Label progressLabel;

	private Font labelFont;
	private Font disclaimerFont;
	private Color labelForegroundColor;
	private Color buttonBackgroundColor;

	/**
	 * Set only on the UI thread; once true, doEventLoop exits and init returns.
	 */
	private boolean authenticated;
	/**
	 * Server or validation message shown by the next failure handler, which clears it after use.
	 */
	private String failedReason;

	/**
	 * Static so the last accepted proxy settings stay available through getProxyData after the
	 * splash is gone.
	 */
	private static ProxyData proxyData;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.splash.AbstractSplashHandler#init(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	public void init(final Shell splash)
	{
		// The base class must be initialized first, as getSplash is used from here on.
		super.init(splash);

		splash.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());
		splash.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// on Windows, size the splash to its background image
		String os = Platform.getOS();
		if (Platform.OS_WIN32.equals(os))
		{
			// On Windows the shell is sized from its background image and centered. For a
			// 1920x1080 monitor and a 500x300 image, the location is ((1920-500)/2, (1080-300)/2)
			// = (710, 390).
			Rectangle splashBounds = splash.getBackgroundImage().getBounds();
			splash.setSize(splashBounds.width, splashBounds.height);

			// center splash screen on primary monitor
			Rectangle monitorBounds = splash.getDisplay().getPrimaryMonitor().getBounds();
			splash.setLocation((monitorBounds.width - splashBounds.width) / 2,
				(monitorBounds.height - splashBounds.height) / 2);

			splash.setVisible(true);
		}

		// wrapper composite
		wrapperComposite = new Composite(splash, SWT.NONE);
		// Two equal-width columns: an empty spanner fills the left half and the page area the
		// right half. The 90-pixel top margin pushes the controls down below the top of the splash
		// image.
		wrapperComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 90, 0)
			.equalWidth(true).create());
		wrapperComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// spanner composite
		Composite spanner = new Composite(wrapperComposite, SWT.NO_FOCUS);
		spanner.setLayoutData(GridDataFactory.fillDefaults().create());

		// main composite for all pages
		Composite mainComp = new Composite(wrapperComposite, SWT.NONE);
		mainComp.setLayout(GridLayoutFactory.fillDefaults().spacing(5, 10).extendedMargins(0, 5, 0, 0).create());
		mainComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// setup the fonts/settings to use for controls on page
		FontData[] fontDatas = mainComp.getFont().getFontData();
		// Every control built below shares this font, 10 points on macOS and 8 elsewhere.
		int height = (Platform.OS_MACOSX.equals(os)) ? 10 : 8;
		for (FontData fontData : fontDatas)
		{
			fontData.setHeight(height);
		}
		labelFont = new Font(mainComp.getDisplay(), fontDatas);

		// The product property must be at least six hex digits in RRGGBB order; for example
		// "FF8000" parses to (255, 128, 0). Without it the labels are black.
		String foregroundColor = Platform.getProduct().getProperty("startupForegroundColor"); //$NON-NLS-1$
		if (foregroundColor == null)
		{
			foregroundColor = "000000"; //$NON-NLS-1$
		}

		String red = foregroundColor.substring(0, 2);
		String green = foregroundColor.substring(2, 4);
		String blue = foregroundColor.substring(4, 6);
		labelForegroundColor = new Color(mainComp.getDisplay(), new RGB(Integer.parseInt(red, 16),
			Integer.parseInt(green, 16), Integer.parseInt(blue, 16)));

		// button background color, used on Windows only
		buttonBackgroundColor = (Platform.OS_WIN32.equals(os)) ? new Color(mainComp.getDisplay(), 22, 55, 76) : null;

		// Releases the fonts and colors this class creates. disclaimerFont is created later in
		// init, by createDisclaimer, before any disposal can happen.
		mainComp.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				labelFont.dispose();
				disclaimerFont.dispose();
				labelForegroundColor.dispose();

				if (buttonBackgroundColor != null)
				{
					buttonBackgroundColor.dispose();
				}
			}
		});

		// main composite for options, login and signup pages
		pageMain = new Composite(mainComp, SWT.NONE);
		pageMain.setLayout(GridLayoutFactory.fillDefaults().create());
		pageMain.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// options page
		optionsPage = new Composite(pageMain, SWT.NONE);
		optionsPage.setLayout(GridLayoutFactory.fillDefaults().create());
		optionsPage.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		createOptionsPage(optionsPage);

		// login page
		loginPage = new Composite(pageMain, SWT.NONE);
		loginPage.setLayout(GridLayoutFactory.fillDefaults().create());
		loginPage.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		createLoginPage(loginPage);

		// signup page
		signupPage = new Composite(pageMain, SWT.NONE);
		signupPage.setLayout(GridLayoutFactory.fillDefaults().create());
		signupPage.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		createSignupPage(signupPage);

		// disclaimer, which should be placed along the bottom of entire wrapper
		createDisclaimer(wrapperComposite);

		// progress-related composite
		progressMain = new Composite(mainComp, SWT.NONE);
		progressMain.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 10).create());
		progressMain.setLayoutData(
			GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, 30)
				.create());

		createProgressComposite(progressMain);

		// show progress while the signed-in user is being checked
		setPage(Page.NONE);
		setProgressVisible(true);

		// kick off login check in a non-UI thread
		new Thread("Splash screen authentication") //$NON-NLS-1$
		{
			public void run()
			{
				try
				{
					TitaniumUserManager userManager = TitaniumCorePlugin.getDefault().getUserManager();

					// attempt to load previous signed-in user
					userManager.loadSignedInUser();

					if (userManager.getSignedInUser() == null)
					{
						status = Status.USER_NOT_LOADED;
					}
					else
					{
						status = Status.USER_LOADED;
					}
				}
				catch (LoginException e)
				{
					failedReason = e.getMessage();
					status = Status.LOGIN_FAILURE;
				}
				catch (Exception e)
				{
					status = Status.USER_NOT_LOADED;
					e.printStackTrace(System.out);
				}

				// Wakes the loop in case it is sleeping on status NONE, so the new status is
				// handled at once.
				splash.getDisplay().wake();
			}
		}.start();

		splash.layout();

		// okButton holds the last OK button created; setPage replaces the default button whenever
		// the shown page changes.
		if (okButton != null)
		{
			splash.setDefaultButton(okButton);
		}

		// Blocks here until authenticated, so the workbench does not start before login or sign-up
		// succeeds.
		doEventLoop();
	}

	/**
	 * Returns the proxy settings last accepted in the proxy dialog during this run, or null if
	 * that dialog was never confirmed with a value.
	 */
	public static ProxyData getProxyData()
	{
		return proxyData;
	}

	private void createDisclaimer(Composite parent)
	{
		// Two points smaller than the label font; it is disposed with the other resources by the
		// listener set up in init.
		disclaimerFont = new Font(wrapperComposite.getDisplay(), SWTUtils.resizeFont(labelFont, -2));

		Composite disclaimerComposite = new Composite(parent, SWT.NONE);
		disclaimerComposite.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(30, 30, 0, 10).create());
		disclaimerComposite.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).grab(true, true)
			.align(SWT.END, SWT.END).create());

		final StyledText label = new StyledText(disclaimerComposite, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP
			| SWT.CENTER);
		label.setText(Messages.TitaniumSplashHandler_Disclaimer);
		label.setFont(disclaimerFont);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.END).grab(true, true).create());
		label.setForeground(labelForegroundColor);
		label.setCaret(null);

		// The URL is located in the message by indexOf and colored gray, so it reads as a link
		// inside otherwise plain text.
		int index = Messages.TitaniumSplashHandler_Disclaimer.indexOf(DISCLAIMER_URL);
		final StyleRange styledRange = new StyleRange();
		styledRange.start = index;
		styledRange.length = DISCLAIMER_URL.length();
		styledRange.foreground = label.getDisplay().getSystemColor(SWT.COLOR_GRAY);
		label.setStyleRange(styledRange);

		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDown(MouseEvent e)
			{
				// Collapses any selection to the caret, so pressing on the read-only text does not
				// highlight it.
				label.setSelection(label.getCaretOffset());
			}

			@Override
			public void mouseUp(MouseEvent e)
			{
				try
				{
					// getOffsetAtLocation throws when the point is not over a character. The catch
					// below logs that and other errors, so a click on empty space does nothing
					// else. The end test is inclusive, so the offset just after the URL also
					// counts as a hit.
					int offset = label.getOffsetAtLocation(new Point(e.x, e.y));

					if (offset >= styledRange.start && offset <= styledRange.start + styledRange.length)
					{
						WorkbenchBrowserUtil.launchExternalBrowser(DISCLAIMER_URL);
					}

					label.setSelection(label.getCaretOffset());
				}
				catch (Throwable t)
				{
					IdeLog.logError(IdePlugin.getDefault(), t);
				}
			}
		});
	}

	private void createOptionsPage(Composite parent)
	{
		// Two columns: each radio button sits next to its own label.
		Composite options = new Composite(parent, SWT.NONE);
		options.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 0, 0, 0).spacing(2, 4)
			.create());
		options.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).create());

		existingAccountButton = new Button(options, SWT.RADIO | SWT.NO_FOCUS);
		existingAccountButton.setSelection(true);

		Label label = new Label(options, SWT.NONE);
		label.setText(Messages.TitaniumSplashHandler_LBL_ExistingAccount);
		label.setFont(labelFont);
		label.setForeground(labelForegroundColor);
		label.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());
		// Clicking the label selects its radio button. Both buttons are set explicitly because
		// setSelection from code does not clear the other radio button in the group.
		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				existingAccountButton.setSelection(true);
				newAccountButton.setSelection(false);
			}
		});

		newAccountButton = new Button(options, SWT.RADIO | SWT.NO_FOCUS);

		label = new Label(options, SWT.NONE);
		label.setText(Messages.TitaniumSplashHandler_LBL_NewAccount);
		label.setFont(labelFont);
		label.setForeground(labelForegroundColor);
		label.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());
		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				newAccountButton.setSelection(true);
				existingAccountButton.setSelection(false);
			}
		});

		Composite buttons = new Composite(options, SWT.NONE);
		// The first column of the buttons row is empty space, so the OK and Cancel buttons are
		// pushed to the right edge.
		optionsOkButton = createButtonsComposite(buttons, Page.OPTIONS);
		((GridLayout) buttons.getLayout()).marginTop = 10;
		buttons.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
	}

	private void createLoginPage(Composite parent)
	{
		Composite login = new Composite(parent, SWT.NONE);
		login.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(3, 0, 0, 0).numColumns(2).create());
		login.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).create());

		Label label = new Label(login, SWT.NONE);
		label.setText(StringUtil.makeFormLabel(Messages.TitaniumSplashHandler_LBL_Email));
		label.setFont(labelFont);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		label.setForeground(labelForegroundColor);

		loginUsernameText = new Text(login, SWT.SINGLE | SWT.BORDER);
		loginUsernameText.setFont(labelFont);
		loginUsernameText.setLayoutData(GridDataFactory.swtDefaults().hint(TEXT_WIDTH_HINT, SWT.DEFAULT).create());

		// Pressing Enter in either field submits, but only once validate reports no error. Invalid
		// input is ignored here rather than reported.
		KeyAdapter keyAdapter = new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.character == SWT.CR || e.character == SWT.LF)
				{
					if (validate() == null)
					{
						okPressed();
					}
				}
			}
		};
		loginUsernameText.addKeyListener(keyAdapter);

		label = new Label(login, SWT.NONE);
		label.setText(StringUtil.makeFormLabel(Messages.TitaniumSplashHandler_LBL_Password));
		label.setFont(labelFont);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		label.setForeground(labelForegroundColor);

		loginPasswordText = new Text(login, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		loginPasswordText.setFont(labelFont);
		loginPasswordText.setLayoutData(GridDataFactory.swtDefaults().hint(TEXT_WIDTH_HINT, SWT.DEFAULT).create());
		loginPasswordText.addKeyListener(keyAdapter);

		Composite buttons = new Composite(login, SWT.NONE);
		loginOkButton = createButtonsComposite(buttons, Page.LOGIN);

		GridLayout layout = (GridLayout) buttons.getLayout();
		layout.marginTop = 10;
		layout.marginBottom = 10;

		buttons.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());

		// Row of sign-up, reset-password and proxy links shown under the login buttons.
		linksComposite = createLinksComposite(login);
		linksComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
	}

	/**
	 * Gives buttons a three-column layout: a filler label that grabs the spare width, then OK and
	 * Cancel. On macOS Cancel comes first; elsewhere OK comes first. Returns the OK button so each
	 * page can register it as its default button.
	 */
	private Button createButtonsComposite(Composite buttons, Page page)
	{
		Button okButton;
		buttons.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(0, 0, 5, 0).create());

		Label label = new Label(buttons, SWT.NONE);
		label.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());

		if (PlatformUtil.isMac())
		{
			createCancelButton(buttons);
			okButton = createOKButton(buttons, page);
		}
		else
		{
			okButton = createOKButton(buttons, page);
			createCancelButton(buttons);
		}

		return okButton;
	}

	private void createCancelButton(Composite parent)
	{
		Button cancelButton = new Button(parent, SWT.FLAT);
		cancelButton.setText(Messages.TitaniumSplashHandler_Cancel);
		cancelButton.setFont(labelFont);
		cancelButton.setBackground(buttonBackgroundColor);

		// determine proper sized needed to accommodate button size/text
		GC gc = new GC(cancelButton);
		gc.setFont(labelFont);
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();

		// The button gets its natural width or the standard dialog button width, whichever is
		// larger, so short labels still get a full-size button.
		int widthHint = Math.max(cancelButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x,
			Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH));

		cancelButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).hint(widthHint, SWT.DEFAULT)
			.create());
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// On the sign-up page this goes back to the options page; on any other page it
				// exits the application.
				cancelPressed();
			}
		});
	}

	/**
	 * Builds the OK button, labels it for the page (Login, Sign Up, or Next for the options page),
	 * and sizes it the same way as Cancel. Stores it in the okButton field as well as returning
	 * it.
	 */
	private Button createOKButton(Composite parent, Page page)
	{
		okButton = new Button(parent, SWT.FLAT);
		switch (page)
		{
			case LOGIN:
				okButton.setText(Messages.TitaniumSplashHandler_Login);
				break;

			case SIGNUP:
				okButton.setText(Messages.TitaniumSplashHandler_LBL_Signup);
				break;

			default:
				okButton.setText(Messages.TitaniumSplashHandler_LBL_Next);
				break;
		}

		okButton.setFont(labelFont);
		okButton.setBackground(buttonBackgroundColor);

		// determine proper sized needed to accommodate button size/text
		GC gc = new GC(okButton);
		gc.setFont(labelFont);
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();

		int widthHint = Math.max(okButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x,
			Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH));

		okButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(widthHint, SWT.DEFAULT)
			.create());
		okButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// okPressed does not validate first. On the login and sign-up pages, login and
				// signup validate and report problems through the error dialog.
				okPressed();
			}
		});

		return okButton;
	}

	private Composite createLinksComposite(Composite parent)
	{
		Composite links = new Composite(parent, SWT.NONE);
		// Five columns: sign-up link, separator, reset-password link, separator, proxy link. The
		// first and last links grab width, which keeps the middle group centered.
		links.setLayout(GridLayoutFactory.fillDefaults().numColumns(5).create());
		links.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Label label = new Label(links, SWT.NONE);
		label.setText(Messages.TitaniumSplashHandler_Signup);
		label.setFont(labelFont);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
		label.setForeground(labelForegroundColor);
		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				// Goes straight to the sign-up page, skipping the options page.
				setPage(Page.SIGNUP);
			}
		});

		label = new Label(links, SWT.NONE);
		label.setText(SEPARATOR);
		label.setFont(labelFont);
		label.setForeground(labelForegroundColor);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());

		label = new Label(links, SWT.NONE);
		label.setText(Messages.TitaniumSplashHandler_ResetPassword);
		label.setFont(labelFont);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());
		label.setForeground(labelForegroundColor);
		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				// Opened through openURL, which prefers the operating system's browser.
				openURL(RESET_PASSWORD_URL);
			}
		});

		label = new Label(links, SWT.NONE);
		label.setText(SEPARATOR);
		label.setFont(labelFont);
		label.setForeground(labelForegroundColor);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());

		label = new Label(links, SWT.NONE);
		label.setText(StringUtil.ellipsify(Messages.TitaniumSplashHandler_LBL_ProxySetup));
		label.setFont(labelFont);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());
		label.setForeground(labelForegroundColor);
		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				// The dialog is not opened from inside the mouse handler. The loop opens it
				// through setupProxySettings once it is idle.
				status = Status.PROXY_SETUP;
				getSplash().getDisplay().wake();
			}
		});

		return links;
	}

	private void createSignupPage(Composite parent)
	{
		Composite signup = new Composite(parent, SWT.NONE);
		// The right margin is narrower on Linux, 5 pixels instead of 10.
		if (Platform.OS_LINUX.equals(Platform.getOS()))
		{
			signup.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 5, 0, 0).numColumns(2).create());
		}
		else
		{
			signup.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 10, 0, 0).numColumns(2).create());
		}
		signup.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).create());
		signup.setFont(labelFont);

		signupUsernameText = createTextFieldWithLabel(signup,
			StringUtil.makeFormLabel(Messages.TitaniumSplashHandler_LBL_Email));

		// Enter in any sign-up field submits once all sign-up checks in validate pass.
		KeyAdapter keyAdapter = new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.character == SWT.CR || e.character == SWT.LF)
				{
					if (validate() == null)
					{
						okPressed();
					}
				}
			}
		};
		signupUsernameText.addKeyListener(keyAdapter);

		firstNameText = createTextFieldWithLabel(signup,
			StringUtil.makeFormLabel(Messages.TitaniumSplashHandler_LBL_FirstName));
		firstNameText.addKeyListener(keyAdapter);

		lastNameText = createTextFieldWithLabel(signup,
			StringUtil.makeFormLabel(Messages.TitaniumSplashHandler_LBL_LastName));
		lastNameText.addKeyListener(keyAdapter);

		signupPasswordText = createTextFieldWithLabel(signup,
			StringUtil.makeFormLabel(Messages.TitaniumSplashHandler_LBL_Password), true);
		signupPasswordText.addKeyListener(keyAdapter);

		signupConfirmPasswordText = createTextFieldWithLabel(signup,
			StringUtil.makeFormLabel(Messages.TitaniumSplashHandler_LBL_ConfirmPassword), true);
		signupConfirmPasswordText.addKeyListener(keyAdapter);

		Composite usageComposite = new Composite(signup, SWT.NONE);
		usageComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		usageComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());

		Label label = new Label(usageComposite, SWT.NONE);
		label.setText(StringUtil.makeFormLabel(Messages.TitaniumSplashHandler_LBL_Purpose));
		label.setFont(labelFont);
		label.setLayoutData(GridDataFactory.swtDefaults().create());
		label.setForeground(labelForegroundColor);

		signupUsageCombo = new Combo(usageComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
		// Filled with the display text of each DevPurpose in declaration order, with the first one
		// preselected. signup maps the chosen text back with DevPurpose.fromName.
		for (DevPurpose purpose : DevPurpose.values())
		{
			signupUsageCombo.add(purpose.getText());
		}
		signupUsageCombo.select(0);
		signupUsageCombo.setFont(labelFont);
		signupUsageCombo
			.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		Composite licenseComp = new Composite(signup, SWT.NONE);
		licenseComp.setLayout(GridLayoutFactory.fillDefaults().spacing(2, 0).numColumns(2).create());
		licenseComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());

		licenseCheckbox = new Button(licenseComp, SWT.CHECK);
		licenseCheckbox.setLayoutData(GridDataFactory.swtDefaults().create());

		final StyledText licenseText = new StyledText(licenseComp, SWT.READ_ONLY | SWT.SINGLE);
		final String termsOfService = Messages.TitaniumSplashHandler_LBL_TermsOfService;
		String privatePolicy = Messages.TitaniumSplashHandler_LBL_PrivatePolicy;
		// The agreement sentence embeds both link names. Their positions are found again by
		// indexOf so that they can be colored and hit-tested.
		final String text = MessageFormat.format(Messages.TitaniumSplashHandler_LBL_LicenseAgreement,
			termsOfService, privatePolicy);
		licenseText.setText(text);
		licenseText.setFont(labelFont);
		licenseText.setForeground(labelForegroundColor);
		licenseText.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());

		final StyleRange r1 = new StyleRange();
		int index1 = text.indexOf(termsOfService);
		r1.start = index1;
		r1.length = termsOfService.length();
		r1.foreground = licenseText.getDisplay().getSystemColor(SWT.COLOR_GRAY);
		licenseText.setStyleRange(r1);

		final StyleRange r2 = new StyleRange();
		int index2 = text.indexOf(privatePolicy);
		r2.start = index2;
		r2.length = privatePolicy.length();
		r2.foreground = licenseText.getDisplay().getSystemColor(SWT.COLOR_GRAY);
		licenseText.setStyleRange(r2);

		licenseText.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				// A click inside either name opens that document; a click anywhere else on the
				// sentence toggles the checkbox, like a checkbox label. Range ends are inclusive,
				// as in the disclaimer.
				int offset = licenseText.getOffsetAtLocation(new Point(e.x, e.y));

				if (offset >= r1.start && offset <= r1.start + r1.length)
				{
					openURL(TERMS_OF_SERVICE_URL);
				}
				else if (offset >= r2.start && offset <= r2.start + r2.length)
				{
					openURL(PRIVATE_POLICY_URL);
				}
				else
				{
					licenseCheckbox.setSelection(!licenseCheckbox.getSelection());
				}

				licenseText.setSelection(licenseText.getCaretOffset());
			}
		});

		signupButtonsComp = new Composite(signup, SWT.NONE);
		signupLoginButton = createButtonsComposite(signupButtonsComp, Page.SIGNUP);
		signupButtonsComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());

		Composite links = new Composite(signup, SWT.NONE);
		links.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
		links.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());

		label = new Label(links, SWT.NONE);
		label.setText(StringUtil.ellipsify(Messages.TitaniumSplashHandler_LBL_ProxySetup));
		label.setFont(labelFont);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
		label.setForeground(labelForegroundColor);
		// Same behavior as the proxy link on the login page.
		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				status = Status.PROXY_SETUP;
				getSplash().getDisplay().wake();
			}
		});
	}

	/**
	 * Creates a plain, unmasked text field with its label.
	 */
	private Text createTextFieldWithLabel(Composite parent, String name)
	{
		return createTextFieldWithLabel(parent, name, false);
	}

	/**
	 * Adds a label and a text field as two cells of the parent's two-column grid. forPassword
	 * makes the field mask its input.
	 */
	private Text createTextFieldWithLabel(Composite parent, String name, boolean forPassword)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText(name);
		label.setFont(labelFont);
		label.setLayoutData(GridDataFactory.swtDefaults().create());
		label.setForeground(labelForegroundColor);

		Text text;
		if (forPassword)
		{
			text = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		}
		else
		{
			text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		}
		text.setFont(labelFont);
		text.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).hint(180, SWT.DEFAULT).create());

		return text;
	}

	private Composite createProgressComposite(Composite parent)
	{
		Composite progressComp = new Composite(parent, SWT.NONE);
		progressComp.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		progressComp.setLayoutData(GridDataFactory.swtDefaults().create());

		progressLabel = new Label(progressComp, SWT.RIGHT);
		progressLabel.setText(Messages.TitaniumSplashHandler_LBL_LoggingIn);
		progressLabel.setFont(labelFont);

		// determine proper width for label
		GC gc = new GC(progressLabel);
		// The label is made wide enough for the longer of its two messages, plus 10 pixels.
		// Switching from the logging-in text to the loading text then does not change the layout.
		int widthHint = Math.max(gc.stringExtent(Messages.TitaniumSplashHandler_LBL_LoggingIn).x,
			gc.stringExtent(Messages.TitaniumSplashHandler_LBL_LoadingStudio).x) + 10;
		gc.dispose();

		progressLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(widthHint, SWT.DEFAULT)
			.create());
		progressLabel.setForeground(labelForegroundColor);

		// Indeterminate, so it animates without any progress updates.
		ProgressBar progressBar = new ProgressBar(progressComp, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressBar.setLayoutData(GridDataFactory.fillDefaults().hint(170, SWT.DEFAULT).create());

		return progressComp;
	}

	/**
	 * Does nothing if the page is already shown. Otherwise it shows only the matching page and
	 * excludes the hidden ones from layout so they take no space, focuses the first field, and
	 * sets the matching OK button as the shell's default for Enter. For NONE all three pages are
	 * hidden and the options OK button becomes the default.
	 */
	private void setPage(Page page)
	{
		if (currentPage != page)
		{
			currentPage = page;

			optionsPage.setVisible(page == Page.OPTIONS);
			loginPage.setVisible(page == Page.LOGIN);
			signupPage.setVisible(page == Page.SIGNUP);

			((GridData) optionsPage.getLayoutData()).exclude = !optionsPage.getVisible();
			((GridData) loginPage.getLayoutData()).exclude = !loginPage.getVisible();
			((GridData) signupPage.getLayoutData()).exclude = !signupPage.getVisible();

			wrapperComposite.layout(true, true);

			Button defaultButton;
			switch (page)
			{
				case LOGIN:
					loginUsernameText.setFocus();
					defaultButton = loginOkButton;
					break;

				case SIGNUP:
					signupUsernameText.setFocus();
					defaultButton = signupLoginButton;
					break;

				default:
					defaultButton = optionsOkButton;
					break;
			}

			defaultButton.getShell().setDefaultButton(defaultButton);
		}
	}

	/**
	 * The form pages and the progress area are shown alternately: pageMain gets the opposite flag
	 * from progressMain.
	 */
	private void setProgressVisible(boolean visible)
	{
		SWTUtils.setVisiblity(pageMain, !visible);
		SWTUtils.setVisiblity(progressMain, visible);

		wrapperComposite.layout(true, true);
	}

	private void setLoginEnabled(boolean enabled)
	{
		loginUsernameText.setEnabled(enabled);
		loginPasswordText.setEnabled(enabled);
	}

	private void setSignupEnabled(boolean enabled)
	{
		signupUsernameText.setEnabled(enabled);
		firstNameText.setEnabled(enabled);
		lastNameText.setEnabled(enabled);
		signupPasswordText.setEnabled(enabled);
		signupConfirmPasswordText.setEnabled(enabled);
		signupUsageCombo.setEnabled(enabled);
		licenseCheckbox.setEnabled(enabled);
	}

	/**
	 * Handles the OK button for the current page. On the options page it moves to login or sign-up
	 * depending on the selected radio button; on the login and sign-up pages it starts that
	 * action. With NONE it does nothing.
	 */
	private void okPressed()
	{
		switch (currentPage)
		{
			case OPTIONS:
				setPage((existingAccountButton.getSelection()) ? Page.LOGIN : Page.SIGNUP);
				break;

			case LOGIN:
				login();
				break;

			case SIGNUP:
				signup();
				break;

			default:
				break;
		}
	}

	private void login()
	{
		// When validation fails, no thread starts. The status and reason are set directly, and the
		// loop, which runs on this same thread, shows the error on its next idle pass.
		String error = validate();
		if (error == null)
		{
			// The widget text is read here on the UI thread, since the worker thread must not
			// touch widgets.
			final String username = loginUsernameText.getText();
			final String password = loginPasswordText.getText();

			progressLabel.setText(Messages.TitaniumSplashHandler_LBL_LoggingIn);
			setProgressVisible(true);
			setLoginEnabled(false);

			// kick off login in a non-UI thread
			new Thread("Splash screen login") //$NON-NLS-1$
			{
				// Success is judged by whether a signed-in user exists after signIn returns. An
				// unknown host is reported as offline. A LoginException whose message contains
				// "invalid" gets the localized invalid-credentials text instead. Any other error
				// becomes a generic failure.
				public void run()
				{
					try
					{
						TitaniumUserManager manager = TitaniumCorePlugin.getDefault().getUserManager();
						manager.signIn(username, password);

						if (manager.getSignedInUser() != null)
						{
							status = Status.LOGIN_SUCCESS;
						}
						else
						{
							status = Status.LOGIN_FAILURE;
						}
					}
					catch (UnknownHostException e)
					{
						status = Status.LOGIN_OFFLINE;
					}
					catch (LoginException e)
					{
						failedReason = e.getMessage();

						if (failedReason != null && failedReason.indexOf("invalid") > -1) //$NON-NLS-1$
						{
							failedReason = Messages.TitaniumSplashHandler_ERR_InvalidCredentials;
						}
						status = Status.LOGIN_FAILURE;
					}
					catch (Exception e)
					{
						status = Status.LOGIN_FAILURE;
						e.printStackTrace(System.out);
					}
					finally
					{
						// Runs on every path, so the loop always wakes to handle the new status.
						getSplash().getDisplay().wake();
					}
				}
			}.start();
		}
		else
		{
			status = Status.LOGIN_FAILURE;
			failedReason = error;
		}
	}

	private void signup()
	{
		// Mirrors login: validation errors go straight to SIGNUP_FAILURE without starting a
		// thread.
		String error = validate();
		if (error == null)
		{
			final String username = signupUsernameText.getText();
			final String password = signupPasswordText.getText();
			final String firstName = firstNameText.getText();
			final String lastName = lastNameText.getText();
			final DevPurpose purpose = DevPurpose.fromName(signupUsageCombo.getText());

			progressLabel.setText(Messages.TitaniumSplashHandler_LBL_SigningUp);
			setProgressVisible(true);
			setSignupEnabled(false);

			// kick off sign-up in a non-UI thread
			new Thread("Splash screen sign-up") //$NON-NLS-1$
			{
				public void run()
				{
					try
					{
						// As in login, success means a signed-in user exists after signup returns.
						// The SignupException message is shown to the user as it stands.
						TitaniumUserManager manager = TitaniumCorePlugin.getDefault().getUserManager();
						manager.signup(username, password, firstName, lastName, purpose);

						if (manager.getSignedInUser() != null)
						{
							status = Status.SIGNUP_SUCCESS;
						}
						else
						{
							status = Status.SIGNUP_FAILURE;
						}
					}
					catch (UnknownHostException e)
					{
						status = Status.SIGNUP_OFFLINE;
					}
					catch (SignupException e)
					{
						failedReason = e.getMessage();
						status = Status.SIGNUP_FAILURE;
					}
					catch (Exception e)
					{
						status = Status.SIGNUP_FAILURE;
						e.printStackTrace(System.out);
					}
					finally
					{
						getSplash().getDisplay().wake();
					}
				}
			}.start();
		}
		else
		{
			status = Status.SIGNUP_FAILURE;
			failedReason = error;
		}
	}

	private void cancelPressed()
	{
		if (currentPage == Page.SIGNUP)
		{
			setPage(Page.OPTIONS);
		}
		else
		{
			// From the options or login page, Cancel disposes the splash and ends the JVM with
			// exit status 0.
			dispose();
			System.exit(0);
		}
	}

	/**
	 * Pumps SWT events until authenticated is true. When no event is pending (readAndDispatch
	 * returns false), it acts on status. For NONE it sleeps until an event or a wake call arrives.
	 * Every other status has a handler that first sets status back to NONE, so each result is
	 * handled once. If the display has been disposed, the process exits.
	 */
	private void doEventLoop()
	{
		Shell splash = getSplash();
		while (!authenticated)
		{
			if (splash.getDisplay().isDisposed())
			{
				System.exit(0);
			}

			if (!splash.getDisplay().readAndDispatch())
			{
				switch (status)
				{
					case USER_LOADED:
						userLoaded(true);
						break;

					case USER_NOT_LOADED:
						userLoaded(false);
						break;

					case LOGIN_SUCCESS:
						handleSuccess();
						break;

					case LOGIN_FAILURE:
						if (failedReason != null)
						{
							// A known reason is wrapped in the login-failure message and then
							// cleared. Without a reason, a generic message naming the login action
							// is shown.
							handleError(MessageFormat.format(Messages.TitaniumSplashHandler_ERR_LoginFailure,
								failedReason));
							failedReason = null;
						}
						else
						{
							handleError(MessageFormat.format(Messages.TitaniumSplashHandler_GenericError_Message,
								Messages.TitaniumSplashHandler_login));
						}
						break;

					case LOGIN_OFFLINE:
						handleError(MessageFormat.format(Messages.TitaniumSplashHandler_Offline_Message,
							Messages.TitaniumSplashHandler_login));
						break;

					case SIGNUP_SUCCESS:
						handleSuccess();
						break;

					case SIGNUP_FAILURE:
						if (failedReason != null)
						{
							// A sign-up reason is shown as it stands with a trailing period.
							handleError(MessageFormat.format("{0}.", failedReason)); //$NON-NLS-1$
							failedReason = null;
						}
						else
						{
							handleError(MessageFormat.format(Messages.TitaniumSplashHandler_GenericError_Message,
								Messages.TitaniumSplashHandler_signup));
						}
						break;

					case SIGNUP_OFFLINE:
						handleError(MessageFormat.format(Messages.TitaniumSplashHandler_Offline_Message,
							Messages.TitaniumSplashHandler_signup));
						break;

					case PROXY_SETUP:
						setupProxySettings();
						break;

					case NONE:
						splash.getDisplay().sleep();
						break;
				}
			}
		}
	}

	/**
	 * A restored user counts as authenticated at once, and the progress text switches to loading.
	 * Without a user the options page replaces the progress bar.
	 */
	private void userLoaded(boolean loaded)
	{
		status = Status.NONE;

		if (loaded)
		{
			authenticated = true;
			progressLabel.setText(Messages.TitaniumSplashHandler_LBL_LoadingStudio);
		}
		else
		{
			setPage(Page.OPTIONS);
			setProgressVisible(false);
		}
	}

	private void handleSuccess()
	{
		// All pages are hidden while the progress bar stays visible with the loading text until
		// the loop exits.
		setPage(Page.NONE);
		authenticated = true;

		status = Status.NONE;
		progressLabel.setText(Messages.TitaniumSplashHandler_LBL_LoadingStudio);
	}

	/**
	 * Clears status before anything else so the same error is not shown twice. It then hides
	 * progress, re-enables the fields of the current page and shows an error dialog whose link
	 * opens the troubleshooting page.
	 */
	private void handleError(String message)
	{
		status = Status.NONE;

		setProgressVisible(false);

		switch (currentPage)
		{
			// Reached when loading the saved user at startup failed. It switches to the login page
			// and then falls through to the LOGIN case on purpose, so the error dialog still
			// appears.
			case NONE: // assume login...
				setPage(Page.LOGIN);

			case LOGIN:
				setLoginEnabled(true);
				HyperlinkMessageDialog dialog = new HyperlinkMessageDialog(getSplash(),
					Messages.TitaniumSplashHandler_LoginError_Title, null, message, SWT.ICON_ERROR,
					HyperlinkMessageDialog.getButtonLabels(1), 0, null)
				{
					@Override
					protected void openLink(SelectionEvent e)
					{
						WorkbenchBrowserUtil.launchExternalBrowser(TROUBLESHOOTING_URL);
					}
				};
				dialog.open();
				break;

			case SIGNUP:
				setSignupEnabled(true);
				dialog = new HyperlinkMessageDialog(getSplash(), Messages.TitaniumSplashHandler_Signup_Error_Title, null,
					message, SWT.ICON_ERROR, HyperlinkMessageDialog.getButtonLabels(1), 0, null)
				{
					@Override
					protected void openLink(SelectionEvent e)
					{
						WorkbenchBrowserUtil.launchExternalBrowser(TROUBLESHOOTING_URL);
					}
				};
				dialog.open();
				break;

			default:
				break;
		}
	}

	private String validate()
	{
		// Checks the fields of the current page in screen order and returns the message for the
		// first problem, or null when every check passes. Pages other than login and sign-up
		// always pass.
		switch (currentPage)
		{
			case LOGIN:
				if (StringUtil.isEmpty(loginUsernameText.getText()))
				{
					return Messages.TitaniumSplashHandler_ERR_NoEmail;
				}

				if (StringUtil.isEmpty(loginPasswordText.getText()))
				{
					return Messages.TitaniumSplashHandler_ERR_NoPassword;
				}

				return null;

			case SIGNUP:
				if (StringUtil.isEmpty(signupUsernameText.getText()))
				{
					return Messages.TitaniumSplashHandler_ERR_NoEmail;
				}

				if (StringUtil.isEmpty(firstNameText.getText()))
				{
					return Messages.TitaniumSplashHandler_Signup_NoFirstName;
				}

				if (StringUtil.isEmpty(lastNameText.getText()))
				{
					return Messages.TitaniumSplashHandler_Signup_NoLastName;
				}

				String password = signupPasswordText.getText();
				if (StringUtil.isEmpty(password))
				{
					return Messages.TitaniumSplashHandler_ERR_NoPassword;
				}

				// The length is measured after trimming: "  ab  " trims to "ab", length 2, which
				// fails this check. The confirmation must equal the untrimmed password exactly.
				if (password.trim().length() < 4)
				{
					return Messages.TitaniumSplashHandler_Signup_InvalidPassword;
				}

				if (!password.equals(signupConfirmPasswordText.getText()))
				{
					return Messages.TitaniumSplashHandler_Signup_PasswordsNotMatch;
				}

				if (!licenseCheckbox.getSelection())
				{
					return Messages.TitaniumSplashHandler_Signup_AgreeToLicense;
				}

				return null;
		}

		return null;
	}

	/**
	 * Opens the URL in an external browser. Any exception, including a malformed URL, is
	 * swallowed, so a failure simply opens nothing.
	 */
	private void openURL(String url)
	{
		IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
		try
		{
			// obtain external browser instance
			IWebBrowser browser = support.getExternalBrowser();

			// prefer the system browser over the configured external browser
			if (!(browser instanceof SystemBrowserInstance))
			{
				// When the configured external browser is not the system one, the first system
				// browser descriptor is made current just long enough to get its instance. The
				// user's setting is then restored. If no system descriptor exists, the configured
				// browser is used.
				IBrowserDescriptor currentBrowser = BrowserManager.getInstance().getCurrentWebBrowser();

				// attempt to set "real" system browser to be used
				List<IBrowserDescriptor> browsers = BrowserManager.getInstance().getWebBrowsers();
				for (IBrowserDescriptor browserDescriptor : browsers)
				{
					if (browserDescriptor instanceof SystemBrowserDescriptor)
					{
						BrowserManager.getInstance().setCurrentWebBrowser(browserDescriptor);

						// now get browser instance once more...
						browser = support.getExternalBrowser();

						break;
					}
				}

				// restore original browser in current webBrowser setting
				BrowserManager.getInstance().setCurrentWebBrowser(currentBrowser);
			}

			browser.openURL(new URL(url));
		}
		catch (Exception e)
		{
			// ignore
		}
	}

	private void setupProxySettings()
	{
		// Cleared first so the loop does not reopen the dialog after it closes.
		status = Status.NONE;
		ProxyData data = null;

		// Settings accepted earlier are shown again. Otherwise the dialog starts as HTTPS and is
		// prefilled from the standard https.proxy* system properties, if a host is set there.
		if (proxyData != null)
		{
			// reuse existing proxy data
			data = proxyData;
		}
		else
		{
			// attempt to obtain proxy data from system properties
			data = new ProxyData("HTTPS"); //$NON-NLS-1$

			Properties sysProps = System.getProperties();
			String host = sysProps.getProperty("https.proxyHost"); //$NON-NLS-1$
			if (host != null)
			{
				data.setHost(host);

				String port = sysProps.getProperty("https.proxyPort"); //$NON-NLS-1$
				if (port != null)
				{
					try
					{
						// A non-numeric port is ignored, leaving whatever port ProxyData held
						// before.
						data.setPort(Integer.parseInt(port));
					}
					catch (NumberFormatException e)
					{
					}
				}

				data.setUserid(sysProps.getProperty("https.proxyUser")); //$NON-NLS-1$
				data.setPassword(sysProps.getProperty("https.proxyPassword")); //$NON-NLS-1$
			}
		}

		ProxyEntryDialog dialog = new ProxyEntryDialog(getSplash(), data, new String[0],
			Messages.TitaniumSplashHandler_ProxySetup_Title);
		// Settings are applied only when the dialog is confirmed and returns a value; Cancel
		// changes nothing.
		if (dialog.open() == Window.OK)
		{
			data = dialog.getValue();

			if (data != null)
			{
				proxyData = data;
				updateSystemProperties(data);
			}
		}
	}

	/**
	 * Applies the settings by proxy type. Only "HTTP", "HTTPS" and "SOCKS" are handled; any other
	 * type sets nothing.
	 */
	private void updateSystemProperties(ProxyData proxyData)
	{
		String type = proxyData.getType();
		if ("HTTP".equals(type)) //$NON-NLS-1$
		{
			updateHttpSystemProperties(proxyData);
		}
		else if ("HTTPS".equals(type)) //$NON-NLS-1$
		{
			updateHttpsSystemProperties(proxyData);
		}
		else if ("SOCKS".equals(type)) //$NON-NLS-1$
		{
			updateSocksSystemProperties(proxyData);
		}
	}

	private void updateHttpSystemProperties(ProxyData data)
	{
		// Nothing is set when the host is empty. The port is stored as text; for example, port
		// 8080 becomes "8080".
		if (!StringUtil.isEmpty(data.getHost()))
		{
			String proxyHost = data.getHost();
			String proxyPort = String.valueOf(data.getPort());

			System.setProperty("proxyHost", proxyHost); //$NON-NLS-1$
			System.setProperty("proxyPort", proxyPort); //$NON-NLS-1$
			System.setProperty("proxySet", "true"); //$NON-NLS-1$ //$NON-NLS-2$

			System.setProperty("http.proxyHost", proxyHost); //$NON-NLS-1$
			System.setProperty("http.proxyPort", proxyPort); //$NON-NLS-1$
			System.setProperty("http.proxySet", "true"); //$NON-NLS-1$ //$NON-NLS-2$

			String userid = data.getUserId();
			String password = data.getPassword();
			// Credentials are stored only when both the user ID and the password are non-empty.
			// They are also installed as the JVM-wide default Authenticator, which affects every
			// later connection that asks for authentication.
			if (!StringUtil.isEmpty(userid) && !StringUtil.isEmpty(password))
			{
				System.setProperty("http.proxyUserName", userid); //$NON-NLS-1$
				System.setProperty("http.proxyPassword", password); //$NON-NLS-1$

				Authenticator.setDefault(new SimpleProxyAuthenticator(data.getUserId(), data.getPassword()));
			}
		}
	}

	private void updateHttpsSystemProperties(ProxyData data)
	{
		// Besides the https.* keys, this also sets the generic and http.* host and port keys, so
		// plain HTTP connections use the same proxy.
		if (!StringUtil.isEmpty(data.getHost()))
		{
			String proxyHost = data.getHost();
			String proxyPort = String.valueOf(data.getPort());

			System.setProperty("https.proxyHost", proxyHost); //$NON-NLS-1$
			System.setProperty("https.proxyPort", proxyPort); //$NON-NLS-1$

			System.setProperty("proxyHost", proxyHost); //$NON-NLS-1$
			System.setProperty("proxyPort", proxyPort); //$NON-NLS-1$
			System.setProperty("proxySet", "true"); //$NON-NLS-1$ //$NON-NLS-2$

			System.setProperty("http.proxyHost", proxyHost); //$NON-NLS-1$
			System.setProperty("http.proxyPort", proxyPort); //$NON-NLS-1$

			System.setProperty("https.proxySet", "true"); //$NON-NLS-1$ //$NON-NLS-2$

			String userid = data.getUserId();
			String password = data.getPassword();
			if (!StringUtil.isEmpty(userid) && !StringUtil.isEmpty(password))
			{
				System.setProperty("http.proxyUserName", userid); //$NON-NLS-1$
				System.setProperty("http.proxyPassword", password); //$NON-NLS-1$

				Authenticator.setDefault(new SimpleProxyAuthenticator(data.getUserId(), data.getPassword()));
			}
		}
	}

	private void updateSocksSystemProperties(ProxyData data)
	{
		Properties sysProps = System.getProperties();
		// An empty host removes both SOCKS keys, so connections stop using a SOCKS proxy.
		if (StringUtil.isEmpty(data.getHost()))
		{
			sysProps.remove("socksProxyHost"); //$NON-NLS-1$
			sysProps.remove("socksProxyPort"); //$NON-NLS-1$
		}
		else
		{
			sysProps.put("socksProxyHost", data.getHost()); //$NON-NLS-1$
			int port = data.getPort();
			// A port of -1 removes the port key, so the JVM falls back to its default SOCKS port.
			if (port == -1)
			{
				sysProps.remove("socksProxyPort"); //$NON-NLS-1$
			}
			else
			{
				sysProps.put("socksProxyPort", String.valueOf(port)); //$NON-NLS-1$
			}
		}
	}
}
