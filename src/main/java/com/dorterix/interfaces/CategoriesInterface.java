/*
 * View callback that receives the full array of categories from the server.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.CategoriesResponse;

public interface CategoriesInterface extends MvpView {

    void getAllCategories(CategoriesResponse.Data[] data);

}
