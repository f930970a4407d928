/*
 * Presenter bound to the categories view that adds nothing to the base presenter.
 */
package com.dorterix.presenters;

import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.CategoriesInterface;

public class PastRidePresenter extends BasePresenter<CategoriesInterface> {
}
