/*
 * Past-ride view contract that adds nothing to the base view.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;

public interface PastRideInterface extends MvpView {
}
