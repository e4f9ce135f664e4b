/*
 * Creates a workspace project with a builder attached and writes a JavaScript file whose accented
 * text is encoded as ISO-8859-1. A full build then leaves a problem marker on that file. The test
 * applies the one resolution the IDE's marker help registry offers for it and waits for that
 * resolution's job family to finish. It then checks the file's raw bytes, its charset and that no
 * problem marker remains.
 */
package com.solroro.titanium.mobile.ui.android;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.aptana.core.util.ResourceUtil;

/**
 * The base IDE's builder marks a Latin-1 file, and the marker's quick fix rewrites the file as UTF-8.
 */
class UTF8EncodingQuickFixTest
{
	@Test
	void theQuickFixRewritesALatin1FileAsUTF8() throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Encoding"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		// The full build below runs this builder, and the marker assertions depend on what it
		// reports.
		ResourceUtil.addBuilder(project, "com.aptana.ide.core.unifiedBuilder"); //$NON-NLS-1$
		String text = "// Le café de la rue a été fermé. Une crème brûlée, à côté du théâtre, était très appréciée.\n"; //$NON-NLS-1$
		IFile file = project.getFile("app.js"); //$NON-NLS-1$
		// ISO-8859-1 gives each accented letter one byte instead of UTF-8's two, so these bytes do
		// not form valid UTF-8.
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)), true, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		IMarker[] markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		IMarkerResolution[] fixes = IDE.getMarkerHelpRegistry().getResolutions(markers[0]);
		assertEquals(1, fixes.length);
		fixes[0].run(markers[0]);
		// The rewrite runs in a job, so reading the contents before joining its family could still
		// see the Latin-1 bytes.
		Job.getJobManager().join(UTF8EncodingMarkerResolutionGenerator.JOB_FAMILY, null);

		byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
		// The expected content is three fixed leading bytes followed by the UTF-8 text, so for n
		// UTF-8 bytes the array holds n + 3.
		byte[] expected = new byte[utf8.length + 3];
		expected[0] = (byte) 0xEF;
		expected[1] = (byte) 0xBB;
		expected[2] = (byte) 0xBF;
		System.arraycopy(utf8, 0, expected, 3, utf8.length);
		try (InputStream in = file.getContents())
		{
			assertArrayEquals(expected, in.readAllBytes());
		}
		assertEquals("UTF-8", file.getCharset()); //$NON-NLS-1$
		assertEquals(0, file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length);
	}
}
