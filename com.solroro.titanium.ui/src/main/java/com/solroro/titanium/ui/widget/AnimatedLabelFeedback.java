package com.solroro.titanium.ui.widget;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.AnimationEngine;
import org.eclipse.ui.internal.ImageCycleFeedbackBase;

/**
 * An image-cycle feedback that shows its animation frames on a {@link Label}.
 */
@SuppressWarnings("restriction")
public class AnimatedLabelFeedback extends ImageCycleFeedbackBase {
	private Label label;

	/**
	 * @param shell
	 * @param label
	 * @param loopImages
	 */
	public AnimatedLabelFeedback(Shell shell, Label label, Image[] loopImages) {
		// The base class receives the shell, but the frames are drawn on the label instead.
		super(shell, loopImages);
		this.label = label;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.internal.ImageCycleFeedbackBase#initialize(org.eclipse .ui.internal.AnimationEngine)
	 */
	public void initialize(AnimationEngine engine) {
		// The display and background are taken from the label's parent, not from the shell given
		// to the constructor.
		this.display = label.getParent().getDisplay();
		this.background = label.getParent().getBackground();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.internal.ImageCycleFeedbackBase#saveStoppedImage()
	 */
	public void saveStoppedImage() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.internal.ImageCycleFeedbackBase#setStoppedImage(org.eclipse .swt.graphics.Image)
	 */
	public void setStoppedImage(Image image) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.internal.ImageCycleFeedbackBase#showImage(org.eclipse.swt. graphics.Image)
	 */
	public void showImage(Image innerImage) {
		// Frames can still arrive after the label is disposed, and setting an image on a disposed
		// widget would throw.
		if (!label.isDisposed()) {
			label.setImage(innerImage);
		}
	}
}
