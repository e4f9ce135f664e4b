package com.solroro.titanium.ui.tiappeditor;

import com.aptana.core.util.ArrayUtil;
import com.aptana.projects.listeners.IStudioProjectChangeEvent;

import org.eclipse.core.resources.IProject;

/**
 * 
 * {@link IStudioProjectChangeEvent} implementation for validating the TiApp.xml file.
 * 
 */
public class TiAppChangeEvent implements IStudioProjectChangeEvent
{
    /**
     * Both arrays start as the shared empty array, so the getters return null only if a setter was
     * given null.
     */
    private String[] addedPlatforms = ArrayUtil.NO_STRINGS;
    private String[] removedPlatforms = ArrayUtil.NO_STRINGS;

	private IProject project;

	/**
	 * 
	 * @param project
	 */
	public TiAppChangeEvent(IProject project)
	{
		this.project = project;
	}

	public IProject getProject()
	{
		return project;
	}

    /**
     * getAddedPlatforms
     * 
     * @return A list of the added platform IDs
     */
    public String[] getAddedPlatforms()
    {
        return addedPlatforms;
    }
    
    /**
     * setAddedPlatforms
     * The list of the added platform IDs
     * 
     * @param addedPlatforms
     */
    public void setAddedPlatforms(String[] addedPlatforms)
    {
        // The caller's array is stored as given, so later changes to it show through this event.
        this.addedPlatforms = addedPlatforms;
    }
    
    /**
     * getRemovedPlatforms
     * 
     * @return A list of the removed platform IDs
     */
    public String[] getRemovedPlatforms()
    {
        return removedPlatforms;
    }
    
    /**
     * setRemovedPlatforms
     * The list of the removed platform IDs
     * 
     * @param removedPlatforms
     */
    public void setRemovedPlatforms(String[] removedPlatforms)
    {
        this.removedPlatforms = removedPlatforms;
    }
}
