// Stand-in for the base IDE's editor helpers: offers to save the open editors of a project.
package com.aptana.editor.common.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

import com.aptana.ui.util.UIUtils;

public class EditorUtil
{
	/**
	 * When editors of the project's files (or of its file at the path, where one is given) hold unsaved changes, asks with the message whether to save them and saves
	 * them on yes. False when the user declines, so the caller stops.
	 */
	public static boolean verifySaveEditor(IProject project, String path, String message)
	{
		List<IEditorPart> dirty = new ArrayList<IEditorPart>();
		for (IEditorReference reference : UIUtils.getActivePage().getEditorReferences())
		{
			IEditorPart editor = reference.getEditor(false);
			IFile file = editor == null ? null : editor.getEditorInput().getAdapter(IFile.class);
			if (editor != null && editor.isDirty() && file != null && project.equals(file.getProject())
					&& (path == null || file.getProjectRelativePath().toString().equals(path)))
			{
				dirty.add(editor);
			}
		}
		if (dirty.isEmpty())
		{
			return true;
		}
		if (!MessageDialog.openQuestion(UIUtils.getActiveShell(), "Save", message)) //$NON-NLS-1$
		{
			return false;
		}
		for (IEditorPart editor : dirty)
		{
			UIUtils.getActivePage().saveEditor(editor, false);
		}
		return true;
	}
}
