/*
 * Declares a navigator action provider with no members of its own, so it adds nothing beyond
 * CommonActionProvider.
 */
package com.solroro.titanium.ui.ide.navigator;

import org.eclipse.ui.navigator.CommonActionProvider;

public class TestActionProvider extends CommonActionProvider {
}
