// Stand-in for the base IDE's JS editor's link on a require() call: in a text editor on a project's
// file, Ctrl+click on the module id of require('id') opens the file that the contributed require
// resolvers (com.aptana.stubs.requireResolvers) find for it.
package com.aptana.js.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.aptana.core.logging.IdeLog;
import com.aptana.js.core.inferencing.RequireResolversRegistry;
import com.aptana.projects.ProjectsPlugin;

public class RequireHyperlinkDetector extends AbstractHyperlinkDetector
{
	private static final Pattern REQUIRE = Pattern.compile("require\\(\\s*(['\"])([^'\"]+)\\1\\s*\\)"); //$NON-NLS-1$

	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks)
	{
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		IFile file = editor == null ? null : editor.getEditorInput().getAdapter(IFile.class);
		IDocument document = textViewer.getDocument();
		if (file == null || document == null)
		{
			return null;
		}
		try
		{
			IRegion line = document.getLineInformationOfOffset(region.getOffset());
			Matcher matcher = REQUIRE.matcher(document.get(line.getOffset(), line.getLength()));
			while (matcher.find())
			{
				int start = line.getOffset() + matcher.start(2);
				int end = line.getOffset() + matcher.end(2);
				if (region.getOffset() >= start && region.getOffset() <= end)
				{
					IPath path = RequireResolversRegistry.resolve(matcher.group(2), file.getProject(),
							file.getLocation().removeLastSegments(1), file.getProject().getLocation());
					return path == null ? null : new IHyperlink[] { new ModuleHyperlink(new Region(start, end
							- start), path) };
				}
			}
		}
		catch (BadLocationException e)
		{
			// no link
		}
		return null;
	}

	private static class ModuleHyperlink implements IHyperlink
	{
		private final IRegion region;
		private final IPath path;

		ModuleHyperlink(IRegion region, IPath path)
		{
			this.region = region;
			this.path = path;
		}

		public IRegion getHyperlinkRegion()
		{
			return region;
		}

		public String getTypeLabel()
		{
			return null;
		}

		public String getHyperlinkText()
		{
			return "Open " + path.lastSegment(); //$NON-NLS-1$
		}

		public void open()
		{
			try
			{
				IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						EFS.getLocalFileSystem().getStore(path));
			}
			catch (CoreException e)
			{
				IdeLog.logError(ProjectsPlugin.getDefault(), e);
			}
		}
	}
}
