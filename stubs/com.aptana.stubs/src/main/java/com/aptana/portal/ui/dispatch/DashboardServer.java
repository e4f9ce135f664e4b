// Stand-in for the base IDE's dashboard and its browser bridge, on the address the system property
// titanium.dashboardUrl names (http://127.0.0.1:<port>/<path>), started with the workbench:
//   GET  <path>                 the dashboard page (dashboard.html of this plug-in)
//   POST /dispatch              {"controller": id, "action": name, "args": [...]} -> what the controller's
//                               @ControllerAction method returns, called in the UI thread (controllers: extension
//                               point browserActionControllers)
//   GET  /notifications         the notifications the controllers pushed since the last call (BrowserNotifier)
package com.aptana.portal.ui.dispatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.json.simple.JSONValue;

import com.aptana.configurations.processor.IConfigurationProcessor;
import com.aptana.core.util.IOUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.portal.ui.dispatch.actionControllers.AbstractActionController;
import com.aptana.portal.ui.dispatch.actionControllers.ControllerAction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DashboardServer implements IStartup
{
	private static final Map<String, AbstractActionController> CONTROLLERS = new HashMap<String, AbstractActionController>();

	public void earlyStartup()
	{
		String address = System.getProperty("titanium.dashboardUrl"); //$NON-NLS-1$
		if (address == null)
		{
			return;
		}
		try
		{
			final URL url = new URL(address);
			HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
			server.createContext("/", exchange -> { //$NON-NLS-1$
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/dispatch")) //$NON-NLS-1$
				{
					answer(exchange, "application/json", dispatch(IOUtil.read(exchange.getRequestBody()))); //$NON-NLS-1$
				}
				else if (path.equals("/notifications")) //$NON-NLS-1$
				{
					answer(exchange, "application/json", BrowserNotifier.getInstance().takeNotifications()); //$NON-NLS-1$
				}
				else
				{
					try (InputStream page = DashboardServer.class.getResourceAsStream("dashboard.html")) //$NON-NLS-1$
					{
						answer(exchange, "text/html", IOUtil.read(page)); //$NON-NLS-1$
					}
				}
			});
			server.start();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("The dashboard can't listen at " + address, e); //$NON-NLS-1$
		}
	}

	private static void answer(HttpExchange exchange, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/** One controller, with its processor, per contribution. */
	private static synchronized AbstractActionController controller(IConfigurationElement element) throws CoreException
	{
		AbstractActionController controller = CONTROLLERS.get(element.getAttribute("id")); //$NON-NLS-1$
		if (controller == null)
		{
			controller = (AbstractActionController) element.createExecutableExtension("class"); //$NON-NLS-1$
			if (element.getAttribute("configurationProcessor") != null) //$NON-NLS-1$
			{
				controller.setProcessor((IConfigurationProcessor) element
						.createExecutableExtension("configurationProcessor")); //$NON-NLS-1$
			}
			CONTROLLERS.put(element.getAttribute("id"), controller); //$NON-NLS-1$
		}
		return controller;
	}

	/** Calls the action in the UI thread, as the dashboard's browser calls the controllers. */
	private static Object invokeInUIThread(final AbstractActionController controller, final Method method,
			final Object args) throws ReflectiveOperationException
	{
		final Object[] result = new Object[2];
		Runnable call = () -> {
			try
			{
				result[0] = method.getParameterCount() == 0 ? method.invoke(controller) : method.invoke(controller, args);
			}
			catch (ReflectiveOperationException e)
			{
				result[1] = e;
			}
		};
		if (PlatformUI.isWorkbenchRunning())
		{
			PlatformUI.getWorkbench().getDisplay().syncExec(call);
		}
		else
		{
			call.run();
		}
		if (result[1] != null)
		{
			throw (ReflectiveOperationException) result[1];
		}
		return result[0];
	}

	/** Calls the controller's action with the request's arguments; its answer as JSON. */
	@SuppressWarnings("unchecked")
	public static String dispatch(String request)
	{
		Map<String, Object> call = (Map<String, Object>) JSON.parse(request);
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.aptana.stubs", "browserActionControllers")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if (element.getAttribute("id").equals(call.get("controller"))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				try
				{
					AbstractActionController controller = controller(element);
					for (Method method : controller.getClass().getMethods())
					{
						if (method.getName().equals(call.get("action")) && method.isAnnotationPresent(ControllerAction.class)) //$NON-NLS-1$
						{
							Object result = invokeInUIThread(controller, method, call.get("args")); //$NON-NLS-1$
							return result instanceof String ? (String) result : JSON.toString(result);
						}
					}
				}
				catch (CoreException | ReflectiveOperationException e)
				{
					return BrowserNotifier.toJSONErrorNotification("dispatch", String.valueOf(e.getCause() == null ? e : e.getCause())); //$NON-NLS-1$
				}
			}
		}
		return BrowserNotifier.toJSONErrorNotification("dispatch", "No such controller action: " + JSONValue.toJSONString(call)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
