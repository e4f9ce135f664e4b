/*
 * Shows an ordered list of steps as icon-and-link rows and walks through them. The constructor
 * only records the step names. createControl later builds the widgets, loads the progress
 * animation frames and creates a bold font, and widgetDisposed releases both. nextTask advances
 * one step: it marks the running step DONE and the next one RUNNING. After the last step it sends
 * a TASKS/DONE PropertyChangeEvent to the registered listeners. A state change is drawn only once
 * the row's widgets exist.
 */
package com.solroro.titanium.ui.widget;

import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.UIUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.internal.AnimationEngine;

/**
 * A control that displays a list of tasks that run one after the other. Each task shows an icon and a text that
 * reflect its state (pending, running, done or error). Listeners are notified once all the tasks were processed.
 */
public class StepsControl implements DisposeListener {

	/**
	 * Property name and new value carried by the event that notifyDone sends, so listeners can
	 * match on them.
	 */
	public static final String TASKS_PROPERTY_NAME = "TASKS"; //$NON-NLS-1$
	public static final String DONE_PROPERTY_VALUE = "DONE"; //$NON-NLS-1$

	/**
	 * PENDING draws grey disabled text with no icon, RUNNING draws bold text with the progress
	 * icon, and DONE and ERROR each show their own icon.
	 */
	public static enum STATE {
		PENDING, RUNNING, DONE, ERROR
	}

	/**
	 * One row: its name, its state and its two widgets. iconLabel and text stay null until
	 * createControl builds them, and a selection listener is attached only if it was set before
	 * that.
	 */
	private class TaskItem {
		private String task;
		private AnimationEngine animation;
		private SelectionListener listener;
		protected STATE state;
		protected Label iconLabel;
		protected Link text;

		public TaskItem(String task) {
			this.task = task;
		}

		/**
		 * Unlike setState, this only replaces the link text and leaves the icon, font and colour
		 * as they are.
		 */
		public void setName(String name) {
			this.task = name;
			if (this.text != null) {
				this.text.setText(name);
			}
		}

		public void setState(STATE state) {
			// Only a state that ObjectUtil.areNotEqual reports as different from the current one
			// is stored and redrawn; otherwise the call does nothing.
			if (!ObjectUtil.areNotEqual(state, this.state)) {
				return;
			}
			this.state = state;
			updateControls();
		}

		public void setSelectionListener(SelectionListener listener) {
			this.listener = listener;
		}

		private void updateControls() {
			// Before createControl the widgets are null, so a state change is stored but not
			// drawn.
			if (text == null || text.isDisposed() || iconLabel == null) {
				return;
			}
			text.setText(task);

			// Cancel existing animation
			if (this.animation != null) {
				// Stops a previous RUNNING animation so it does not keep putting frames into the
				// label after the state moves on.
				this.animation.cancelAnimation();
			}

			switch (state) {
			case PENDING:
				iconLabel.setImage(null);
				text.setFont(null);
				text.setForeground(UIUtils.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				text.setEnabled(false);
				break;

			case RUNNING:
				// When the GIF frames loaded, an AnimationEngine cycles them on the icon label
				// until a later updateControls cancels it. Otherwise the static progress image is
				// shown.
				if (!ArrayUtil.isEmpty(progressAnimationImages)) {
					AnimatedLabelFeedback feedback = new AnimatedLabelFeedback(iconLabel.getShell(), iconLabel,
							progressAnimationImages);
					animation = new AnimationEngine(feedback, -1, 100);
					animation.schedule();
				} else {
					iconLabel.setImage(SWTUtils.getImage(TitaniumUIPlugin.getDefault(),
							"icons/full/obj16/progress.gif"));
				}
				// boldFont is still null during createControl's PENDING pass, but that case uses
				// the default font. By the time a later call makes an item RUNNING, the font
				// exists.
				text.setFont(boldFont);
				text.setForeground(UIUtils.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				text.setEnabled(true);
				break;

			case DONE:
				iconLabel.setImage(SWTUtils
						.getImage(TitaniumUIPlugin.getDefault(), "icons/full/obj16/accept.png"));
				text.setFont(null);
				text.setForeground(UIUtils.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				// DONE and ERROR leave the enabled flag alone. A step that went through RUNNING
				// keeps a clickable link, while one set straight from PENDING stays disabled.
				break;

			case ERROR:
				iconLabel.setImage(SWTUtils
						.getImage(TitaniumUIPlugin.getDefault(), "icons/full/obj16/error.gif"));
				text.setFont(null);
				text.setForeground(UIUtils.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				break;
			}

			// Refresh UI
			text.getParent().layout();
		}

		@Override
		public String toString() {
			return MessageFormat.format("TaskItem: {0}[{1}]", task, state);
		}
	}

	/**
	 * -1 before the first nextTask, then 0 to tasks.length-1 while a step is active, then
	 * tasks.length once the steps finish. Each further nextTask call increments it again and
	 * notifies the listeners again.
	 */
	private int activeTaskIndex;
	private TaskItem[] tasks;
	private Font boldFont;
	/**
	 * Set by widgetDisposed. nextTask then takes its completion path straight away.
	 */
	private boolean isDisposed;
	private ListenerList listeners;

	/**
	 * Frames of the progress GIF, owned by this control and disposed in widgetDisposed. The field
	 * stays null if loading failed.
	 */
	private Image[] progressAnimationImages;

	/**
	 * Each name becomes a TaskItem with a null state and no widgets.
	 */
	public StepsControl(String... steps) {
		this.tasks = new TaskItem[steps.length];
		this.activeTaskIndex = -1;
		int index = 0;
		for (String task : steps) {
			this.tasks[index++] = new TaskItem(task);
		}
	}

	/**
	 * Must be called before createControl, since that is the only place the listener is added to
	 * the link.
	 */
	public void setSelectionListener(SelectionListener listener, int index) {
		if (tasks.length <= index) {
			return;
		}
		TaskItem taskItem = tasks[index];
		if (taskItem != null) {
			taskItem.setSelectionListener(listener);
		}
	}

	public int getActiveTaskIndex() {
		return activeTaskIndex;
	}

	/**
	 * Moves to the next task, or notifies the listeners once there are no more tasks to run.
	 */
	public void nextTask() {
		// With 3 tasks, the first call moves the index from -1 to 0 and marks step 0 RUNNING. The
		// second and third calls mark the previous step DONE and the next RUNNING. The fourth call
		// marks step 2 DONE, moves the index to 3 and notifies the listeners.
		if (isDisposed == false && activeTaskIndex + 1 < tasks.length) {
			// Only a step still RUNNING becomes DONE, so a step the caller set to ERROR keeps that
			// state.
			if (activeTaskIndex >= 0 && STATE.RUNNING.equals(getActiveTaskState()))
				setState(activeTaskIndex, STATE.DONE);
			// Promote the index
			activeTaskIndex++;
			setState(activeTaskIndex, STATE.RUNNING);
		} else {
			if (activeTaskIndex == tasks.length - 1 && STATE.RUNNING.equals(getActiveTaskState())) {
				setState(activeTaskIndex, STATE.DONE);
			}// Promote the index
			activeTaskIndex++;
			// Terminate the steps
			notifyDone();
		}
	}

	/**
	 * getActiveTaskState
	 */
	public STATE getActiveTaskState() {
		// Returns null before the first step and after the last one.
		return activeTaskIndex >= 0 && activeTaskIndex < tasks.length ? tasks[activeTaskIndex].state : null;
	}

	/**
	 * @return the tasksCount
	 */
	public int getTasksCount() {
		return tasks.length;
	}

	/**
	 * @return the activeTask
	 */
	public String getActiveTask() {
		return activeTaskIndex >= 0 && activeTaskIndex < tasks.length ? tasks[activeTaskIndex].task : null;
	}

	/**
	 * Updates the task state.
	 * 
	 * @param index
	 *            The task index.
	 * @param state
	 *            The state to set on the task.
	 */
	public void setState(int index, STATE state) {
		// Out-of-range indexes are logged and ignored instead of throwing.
		if (index <= -1 || index >= this.tasks.length) {
			IdeLog.logError(TitaniumUIPlugin.getDefault(), "StepsControl#updateState: No such task at index " + index);
			return;
		}
		tasks[index].setState(state);
	}

	/**
	 * Updates the task name.
	 * 
	 * @param index
	 *            The task index.
	 * @param name
	 *            The new task's name.
	 */
	public void setTaskName(int index, String name) {
		if (index <= -1 || index >= this.tasks.length) {
			IdeLog.logError(TitaniumUIPlugin.getDefault(), "StepsControl#updateTaskName: No such task at index " + index);
			return;
		}
		tasks[index].setName(name);
	}

	/**
	 * isDone
	 * 
	 * @return boolean Indicates if all tasks are done.
	 */
	public boolean isDone() {
		// Items never drawn have a null state, which is neither PENDING nor RUNNING. So this
		// returns true before createControl, and also for an empty step list.
		for (TaskItem task : tasks) {
			if (STATE.PENDING.equals(task.state) || STATE.RUNNING.equals(task.state)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * hasErrors
	 * 
	 * @return boolean Indicates if at least one task has an error.
	 */
	public boolean hasErrors() {
		for (TaskItem task : tasks) {
			if (STATE.ERROR.equals(task.state)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * addListener
	 * 
	 * @param listener
	 */
	public void addListener(PropertyChangeListener listener) {
		// The listener list is created lazily. notifyDone returns early while it is still null.
		if (listeners == null) {
			listeners = new ListenerList();
		}
		listeners.add(listener);
	}

	/**
	 * removeListener
	 * 
	 * @param listener
	 */
	public void removeListener(PropertyChangeListener listener) {
		// With no list yet, an empty one is created and the remove has nothing to do.
		if (listeners == null) {
			listeners = new ListenerList();
		}
		listeners.remove(listener);
	}

	/**
	 * notifyDone
	 */
	protected void notifyDone() {
		if (listeners == null) {
			return;
		}
		Object[] propertyListeners = listeners.getListeners();
		// Listeners are called in turn on the calling thread. They run over the array returned by
		// getListeners, so a listener that removes itself does not disturb the loop.
		PropertyChangeEvent event = new PropertyChangeEvent(this, TASKS_PROPERTY_NAME, "", DONE_PROPERTY_VALUE);
		for (Object listener : propertyListeners) {
			((PropertyChangeListener) listener).propertyChange(event);
		}
	}

	/**
	 * createControl
	 * 
	 * @param parent
	 */
	public Composite createControl(Composite parent) {
		// Generate all animated GIF frames
		loadAnimations();

		// Create the root composite
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns, so each step fills one row: icon, then link.
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Initialize and add the task items
		for (TaskItem item : tasks) {
			item.iconLabel = new Label(composite, SWT.NONE);
			// The 16x16 hint keeps the icon slot's size even when PENDING shows no image, so the
			// link text stays aligned.
			item.iconLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(16, 16).create());
			item.text = new Link(composite, SWT.NONE);
			item.text.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());
			if (item.listener != null) {
				item.text.addSelectionListener(item.listener);
			}
			// First drawing of the row. It resets any state set earlier to PENDING.
			item.setState(STATE.PENDING);
		}

		// Set a BOLD font
		boldFont = new Font(parent.getDisplay(), SWTUtils.boldFont(parent.getFont()));

		// Add a dispose listener
		composite.addDisposeListener(this);
		// Disposing this composite calls widgetDisposed, which frees the font and animation frames
		// created here.
		return composite;
	}

	/**
	 * Loads the frames of the progress animation.
	 */
	private void loadAnimations() {
		// Each GIF frame becomes its own Image. An IOException is only logged, which leaves the
		// frames null so RUNNING falls back to the static icon.
		try {
			URL url = FileLocator.find(TitaniumUIPlugin.getDefault().getBundle(), new Path("icons/full/obj16/progress.gif"),
					null);

			ImageLoader imageLoader = new ImageLoader();
			InputStream stream = url.openStream();
			try {
				imageLoader.load(stream);
			} finally {
				// Closed in finally so the bundle stream is released even if decoding fails.
				stream.close();
			}
			this.progressAnimationImages = new Image[imageLoader.data.length];
			for (int i = 0; i < imageLoader.data.length; i++) {
				ImageData nextFrameData = imageLoader.data[i];
				this.progressAnimationImages[i] = new Image(UIUtils.getDisplay(), nextFrameData);
			}
		} catch (IOException e) {
			IdeLog.logError(TitaniumUIPlugin.getDefault(), "Error while loading the steps-control gif animation", e);
		}
	}

	/**
	 * widgetDisposed
	 * 
	 * @param e
	 */
	public void widgetDisposed(DisposeEvent e) {
		// Marks the control disposed so nextTask stops advancing, then frees the SWT resources
		// this class created.
		isDisposed = true;
		if (boldFont != null) {
			boldFont.dispose();
		}
		if (this.progressAnimationImages != null) {
			for (Image img : this.progressAnimationImages) {
				img.dispose();
			}
		}
	}
}
