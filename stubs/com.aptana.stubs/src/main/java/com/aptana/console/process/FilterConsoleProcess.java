// Stand-in for the base IDE's filtering console process: a runtime process whose output and error lines pass
// through the filter that the subclass sets before they reach the console; other listeners (such as the
// launches' stream listeners, which read the CLI's trace lines) get every line. Its end is reported once both
// streams are read to their end, as the platform's own streams proxy does.
package com.aptana.console.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IFlushableStreamMonitor;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.RuntimeProcess;

public class FilterConsoleProcess extends RuntimeProcess
{
	private volatile IProcessOutputFilter outputFilter;
	private CountDownLatch filterSet;
	private Thread[] readers;

	public FilterConsoleProcess(ILaunch launch, Process process, String name, Map<String, String> attributes)
	{
		super(launch, process, name, attributes);
	}

	protected void setProcessOutputFilter(IProcessOutputFilter filter)
	{
		outputFilter = filter;
		filterSet.countDown();
	}

	@Override
	protected IStreamsProxy createStreamsProxy()
	{
		// Runs inside the super constructor: the monitors wait a moment for the subclass to set its filter.
		filterSet = new CountDownLatch(1);
		final Process process = getSystemProcess();
		final FilterStreamMonitor out = new FilterStreamMonitor(process.getInputStream());
		final FilterStreamMonitor err = new FilterStreamMonitor(process.getErrorStream());
		readers = new Thread[] { out.reader, err.reader };
		return new IStreamsProxy()
		{
			public IStreamMonitor getOutputStreamMonitor()
			{
				return out;
			}

			public IStreamMonitor getErrorStreamMonitor()
			{
				return err;
			}

			public void write(String input) throws IOException
			{
				if (!process.isAlive())
				{
					return; // the process ended: nothing reads its input
				}
				OutputStream stream = process.getOutputStream();
				stream.write(input.getBytes(StandardCharsets.UTF_8));
				stream.flush();
			}
		};
	}

	@Override
	protected void terminated()
	{
		for (Thread reader : readers)
		{
			try
			{
				reader.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		super.terminated();
	}

	private class FilterStreamMonitor implements IFlushableStreamMonitor
	{
		private final ListenerList<IStreamListener> listeners = new ListenerList<IStreamListener>();
		private final StringBuilder contents = new StringBuilder();
		private boolean buffered = true;
		private final Thread reader;

		FilterStreamMonitor(final InputStream stream)
		{
			reader = new Thread(getLabel())
			{
				@Override
				public void run()
				{
					try (BufferedReader lines = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)))
					{
						filterSet.await(5, TimeUnit.SECONDS);
						String line;
						while ((line = lines.readLine()) != null)
						{
							IProcessOutputFilter filter = outputFilter;
							String shown = (filter == null) ? line : filter.filter(line);
							append(line + System.lineSeparator(), (shown == null) ? null : shown + System.lineSeparator());
						}
					}
					catch (IOException | InterruptedException e)
					{
						// the process ended
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		private void append(String line, String shown)
		{
			synchronized (this)
			{
				if (buffered && shown != null)
				{
					contents.append(shown);
				}
			}
			for (IStreamListener listener : listeners)
			{
				boolean console = listener.getClass().getName().startsWith("org.eclipse.debug.internal.ui."); //$NON-NLS-1$
				if (!console || shown != null)
				{
					listener.streamAppended(console ? shown : line, this);
				}
			}
		}

		public void addListener(IStreamListener listener)
		{
			listeners.add(listener);
		}

		public void removeListener(IStreamListener listener)
		{
			listeners.remove(listener);
		}

		public synchronized String getContents()
		{
			return contents.toString();
		}

		public synchronized void flushContents()
		{
			contents.setLength(0);
		}

		public synchronized void setBuffered(boolean buffer)
		{
			buffered = buffer;
		}

		public synchronized boolean isBuffered()
		{
			return buffered;
		}
	}
}
