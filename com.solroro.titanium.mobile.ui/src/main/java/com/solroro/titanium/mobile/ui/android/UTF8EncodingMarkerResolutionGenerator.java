/*
 * Offers an Eclipse quick fix for one kind of problem marker: it re-encodes the marked file as
 * UTF-8 with a byte order mark. hasResolutions accepts only markers whose integer "id" attribute
 * equals 1024, and getResolutions supplies the single resolution. Running the fix decodes the file
 * in the charset ICU detects, re-encodes the text to UTF-8 in memory and prepends the three BOM
 * bytes. It then schedules a workspace job that sets the file's charset, writes the bytes and
 * deletes the marker. The job reports membership in JOB_FAMILY so it can be found or joined as
 * part of that family.
 */
package com.solroro.titanium.mobile.ui.android;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.Messages;
import com.aptana.core.logging.IdeLog;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class UTF8EncodingMarkerResolutionGenerator implements IMarkerResolutionGenerator2
{
	/**
	 * belongsTo compares by identity, so only this exact object matches the family.
	 */
	public static final Object JOB_FAMILY = "encoding_family"; //$NON-NLS-1$

	public IMarkerResolution[] getResolutions(IMarker marker)
	{
		return new IMarkerResolution[] { new UTF8MarkerResolution() };
	}

	public boolean hasResolutions(IMarker marker)
	{
		try
		{
			Object value = marker.getAttribute("id"); //$NON-NLS-1$
			// A missing or non-integer id, or a failure reading the attribute, means no quick fix
			// is offered.
			if (!(value instanceof Integer))
			{
				return false;
			}
			int id = ((Integer) value).intValue();
			// Only return true if this was a utf8 check warning!
			if (id == 1024)
			{
				return true;
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
		return false;
	}

	private static final class UTF8MarkerResolution implements IMarkerResolution
	{

		public void run(final IMarker marker)
		{
			final IFile file = (IFile) marker.getResource();
			// A null result means reading, detection or conversion failed and was already logged,
			// so the file is left untouched.
			final byte[] raw = convert(file);
			if (raw == null)
			{
				return;
			}
			final byte[] withBOM = new byte[raw.length + 3];
			withBOM[0] = (byte) 0xEF; // zero-width non-breaking space a.k.a. Byte Order Mark
			withBOM[1] = (byte) 0xBB;
			withBOM[2] = (byte) 0xBF;
			// Shifts the converted bytes three places right; for 100 converted bytes the new array
			// holds 103.
			System.arraycopy(raw, 0, withBOM, 3, raw.length);

			WorkspaceJob job = new WorkspaceJob(Messages.UTF8EncodingMarkerResolutionGenerator_ConversionJobName)
			{

				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
				{
					// FORCE writes the new contents even if the workspace copy is out of sync with
					// the file on disk.
					file.setCharset("UTF-8", new NullProgressMonitor()); //$NON-NLS-1$
					file.setContents(new ByteArrayInputStream(withBOM), IResource.FORCE, new NullProgressMonitor());
					// The marker is deleted only after both the charset change and the write
					// succeed; a CoreException from either one skips the deletion.
					marker.delete();
					return Status.OK_STATUS;
				}

				public boolean belongsTo(Object family)
				{
					return family == JOB_FAMILY;
				}
			};
			job.schedule();
		}

		public String getLabel()
		{
			return Messages.UTF8EncodingMarkerResolutionGenerator_QuickFixLabel;
		}

	}

	/**
	 * Returns the file's text as UTF-8 bytes without a BOM, or null on any failure. Both the
	 * decoder and the encoder REPORT bad input instead of substituting it. So a byte sequence that
	 * is invalid in the detected charset, or a char the encoder cannot map, throws and aborts the
	 * conversion.
	 */
	private static byte[] convert(IFile file)
	{
		Charset encoding = Charset.forName("UTF-8"); //$NON-NLS-1$
		CharsetEncoder encoder = encoding.newEncoder();
		encoder.onMalformedInput(CodingErrorAction.REPORT);
		encoder.onUnmappableCharacter(CodingErrorAction.REPORT);

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(outStream, encoder);
		char[] buf = new char[65536];
		InputStreamReader isr = null;
		InputStream inStream = null;
		try
		{
			// Need to make sure we buffer the input so mark/reset don't screw with the CharsetDetector
			inStream = new BufferedInputStream(file.getContents());
			CharsetDetector detector = new CharsetDetector();
			// The detector reads ahead and then resets the stream, so the reader below starts
			// again from the first byte.
			CharsetMatch match = detector.setText(inStream).detect();
			Charset startingEncoding = Charset.forName(match.getName());
			CharsetDecoder decoder = startingEncoding.newDecoder();
			decoder.onMalformedInput(CodingErrorAction.REPORT);
			decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
			isr = new InputStreamReader(inStream, decoder);

			int chars;
			// Reads up to 65536 chars at a time; a return of -1 at end of input ends the loop.
			while ((chars = isr.read(buf)) >= 0)
			{
				writer.write(buf, 0, chars);
			}
			writer.flush();
		}
		catch (Exception ex)
		{
			IdeLog.logError(MobilePlugin.getDefault(), ex);
			return null;
		}
		finally
		{
			// Closing the reader also closes the wrapped stream, so the raw stream is closed
			// directly only when the reader was never created.
			if (isr != null)
			{
				try
				{
					isr.close();
				}
				catch (IOException e)
				{
				}
			}
			else if (inStream != null)
			{
				try
				{
					inStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return outStream.toByteArray();
	}

}
